/*
 * BaseTile subclass that fixes all five constructor arguments to constants.
 */
package sizing;

public class ButtonTileMedium extends BaseTile {

  public ButtonTileMedium() {
    super(677, 11, 32, 32, 32);
  }
}
