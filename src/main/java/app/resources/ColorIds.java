/*
 * Ten color identifiers held as public static int fields; because they are not final, they are not
 * compile-time constants and cannot be used as switch case labels.
 */
package app.resources;

public final class ColorIds {
  public static int color_a = 0x7f06007d;

  public static int color_b = 0x7f060081;

  public static int color_c = 0x7f060082;

  public static int color_d = 0x7f060083;

  public static int color_e = 0x7f060084;

  public static int color_f = 0x7f0602f6;

  public static int color_g = 0x7f06040f;

  public static int color_h = 0x7f06042a;

  public static int color_i = 0x7f06042b;

  public static int color_j = 0x7f06042e;
}
