/*
 * ExtendedBaseTile subclass passing five fixed integers to its superclass constructor.
 */
package sizing;

public class TileExtraWide extends ExtendedBaseTile {

  public TileExtraWide() {
    super(1373, 14, 32, 32, 32);
  }
}
