/*
 * Twenty integer identifiers held as public static int fields, declared a through t in rising
 * value order. Because the fields are not final, they are read at run time and cannot be switch
 * case labels.
 */
package app.resources;

public final class IntegerIds {
  public static int integer_a = 0x7f0d0039;

  public static int integer_b = 0x7f0d003a;

  public static int integer_c = 0x7f0d003b;

  /**
   * A gap opens here: a, b and c are consecutive, but d jumps well past c. Code should not assume
   * neighbouring names hold neighbouring values.
   */
  public static int integer_d = 0x7f0d0068;

  public static int integer_e = 0x7f0d0069;

  public static int integer_f = 0x7f0d006a;

  public static int integer_g = 0x7f0d006c;

  public static int integer_h = 0x7f0d006d;

  public static int integer_i = 0x7f0d006e;

  public static int integer_j = 0x7f0d0077;

  public static int integer_k = 0x7f0d0078;

  public static int integer_l = 0x7f0d0079;

  public static int integer_m = 0x7f0d007b;

  public static int integer_n = 0x7f0d007d;

  public static int integer_o = 0x7f0d0080;

  public static int integer_p = 0x7f0d0081;

  public static int integer_q = 0x7f0d0086;

  public static int integer_r = 0x7f0d0087;

  public static int integer_s = 0x7f0d008d;

  public static int integer_t = 0x7f0d008e;
}
