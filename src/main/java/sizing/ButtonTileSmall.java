/*
 * BaseTile variant that fixes its five constructor arguments to constants.
 */
package sizing;

public class ButtonTileSmall extends BaseTile {

  public ButtonTileSmall() {
    super(509, 11, 32, 32, 32);
  }
}
