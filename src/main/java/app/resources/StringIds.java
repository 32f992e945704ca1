/*
 * Forty string identifiers held as public static int fields for other code to read. The fields are
 * not final, so they are read at run time and cannot be switch case labels.
 */
package app.resources;

public final class StringIds {
  /**
   * The uppercase names A through N lie above every lowercase name in value, and A is exactly one
   * above z. Sorting by value therefore gives a..z then A..N, which differs from declaration
   * order.
   */
  public static int string_A = 0x7f1300d8;

  public static int string_B = 0x7f1300d9;

  public static int string_C = 0x7f1300db;

  public static int string_D = 0x7f1300dd;

  public static int string_E = 0x7f1300e1;

  public static int string_F = 0x7f1300e2;

  public static int string_G = 0x7f1300e3;

  public static int string_H = 0x7f1300e4;

  public static int string_I = 0x7f1300e5;

  public static int string_J = 0x7f1300e6;

  public static int string_K = 0x7f1300e7;

  public static int string_L = 0x7f1300e8;

  public static int string_M = 0x7f1300f7;

  public static int string_N = 0x7f13014a;

  public static int string_a = 0x7f130023;

  public static int string_b = 0x7f13002e;

  public static int string_c = 0x7f13002f;

  public static int string_d = 0x7f130030;

  public static int string_e = 0x7f130031;

  public static int string_f = 0x7f130043;

  public static int string_g = 0x7f130046;

  public static int string_h = 0x7f1300be;

  public static int string_i = 0x7f1300bf;

  public static int string_j = 0x7f1300c0;

  public static int string_k = 0x7f1300c1;

  public static int string_l = 0x7f1300c6;

  public static int string_m = 0x7f1300c7;

  public static int string_n = 0x7f1300c8;

  public static int string_o = 0x7f1300cb;

  public static int string_p = 0x7f1300cd;

  public static int string_q = 0x7f1300ce;

  public static int string_r = 0x7f1300cf;

  public static int string_s = 0x7f1300d0;

  /**
   * From s through z the values are consecutive, and the run continues through A and B.
   */
  public static int string_t = 0x7f1300d1;

  public static int string_u = 0x7f1300d2;

  public static int string_v = 0x7f1300d3;

  public static int string_w = 0x7f1300d4;

  public static int string_x = 0x7f1300d5;

  public static int string_y = 0x7f1300d6;

  public static int string_z = 0x7f1300d7;
}
