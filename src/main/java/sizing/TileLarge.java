/*
 * BaseTile subclass passing five fixed integers to the superclass constructor.
 */
package sizing;

public class TileLarge extends BaseTile {

  public TileLarge() {
    super(1229, 12, 32, 32, 32);
  }
}
