/*
 * Twenty-six style identifiers, a through z, held as public static int fields. Because they are
 * not final, they cannot be switch case labels.
 */
package app.resources;

public final class StyleIds {
  public static int style_a = 0x7f140131;

  public static int style_b = 0x7f14014d;

  public static int style_c = 0x7f1401db;

  public static int style_d = 0x7f14034c;

  public static int style_e = 0x7f14038d;

  public static int style_f = 0x7f14038f;

  public static int style_g = 0x7f140391;

  public static int style_h = 0x7f140396;

  public static int style_i = 0x7f140397;

  public static int style_j = 0x7f140420;

  public static int style_k = 0x7f140422;

  public static int style_l = 0x7f140425;

  public static int style_m = 0x7f140450;

  public static int style_n = 0x7f140458;

  public static int style_o = 0x7f140464;

  public static int style_p = 0x7f14046a;

  /**
   * q is the only field whose value is lower than that of the letter before it: p holds a higher
   * value, so letter order and value order differ at this point.
   */
  public static int style_q = 0x7f140466;

  public static int style_r = 0x7f140470;

  public static int style_s = 0x7f140471;

  public static int style_t = 0x7f140474;

  public static int style_u = 0x7f140477;

  public static int style_v = 0x7f140478;

  public static int style_w = 0x7f140479;

  public static int style_x = 0x7f14049c;

  public static int style_y = 0x7f1404b4;

  public static int style_z = 0x7f1404bc;
}
