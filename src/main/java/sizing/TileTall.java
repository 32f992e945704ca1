/*
 * ExtendedBaseTile variant whose five constructor arguments are all fixed constants.
 */
package sizing;

public class TileTall extends ExtendedBaseTile {

  public TileTall() {
    super(701, 13, 32, 32, 32);
  }
}
