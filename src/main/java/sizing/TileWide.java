/*
 * BaseTile variant whose five constructor arguments are all fixed constants.
 */
package sizing;

public class TileWide extends BaseTile {

  public TileWide() {
    super(821, 12, 32, 32, 32);
  }
}
