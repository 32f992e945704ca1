/*
 * Three layout identifiers held as public static int fields in rising value order.
 */
package app.resources;

public final class LayoutIds {
  public static int layout_a = 0x7f0b0002;

  public static int layout_b = 0x7f0b0030;

  public static int layout_c = 0x7f0b003c;
}
