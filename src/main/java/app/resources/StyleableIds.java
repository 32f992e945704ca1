/*
 * Styleable identifiers held as public static int fields for other code to read. The fields are
 * not final, so they are not compile-time constants: they cannot be switch case labels, and every
 * use reads the field at run time.
 */
package app.resources;

public final class StyleableIds {
  /**
   * Declaration order does not follow value order. The lowercase names a through z hold the
   * smallest values, the uppercase names A through Z come next, and a0 through i0 hold the
   * largest. A is exactly one above z, and a0 is exactly one above Z, so sorting by value gives
   * one rising sequence: a..z, A..Z, a0..i0.
   */
  public static int styleable_A = 0x7f04032c;

  public static int styleable_B = 0x7f04032f;

  public static int styleable_C = 0x7f040339;

  public static int styleable_D = 0x7f04033a;

  public static int styleable_E = 0x7f04033f;

  public static int styleable_F = 0x7f040341;

  public static int styleable_G = 0x7f04034f;

  public static int styleable_H = 0x7f040376;

  public static int styleable_I = 0x7f040379;

  public static int styleable_J = 0x7f04037a;

  public static int styleable_K = 0x7f04037c;

  public static int styleable_L = 0x7f04037d;

  public static int styleable_M = 0x7f04037e;

  public static int styleable_N = 0x7f04037f;

  public static int styleable_O = 0x7f040380;

  public static int styleable_P = 0x7f040384;

  public static int styleable_Q = 0x7f040385;

  public static int styleable_R = 0x7f040386;

  public static int styleable_S = 0x7f040388;

  public static int styleable_T = 0x7f04038b;

  public static int styleable_U = 0x7f04038c;

  public static int styleable_V = 0x7f0403a8;

  public static int styleable_W = 0x7f0403f4;

  public static int styleable_X = 0x7f040442;

  public static int styleable_Y = 0x7f04045d;

  public static int styleable_Z = 0x7f04045e;

  /**
   * In declaration order the lowercase names alternate with the zero-suffixed ones (a, a0, b, b0,
   * up to i, i0); j through z follow with no partner.
   */
  public static int styleable_a = 0x7f04002e;

  public static int styleable_a0 = 0x7f04045f;

  public static int styleable_b = 0x7f04003d;

  public static int styleable_b0 = 0x7f040460;

  public static int styleable_c = 0x7f040045;

  public static int styleable_c0 = 0x7f040461;

  public static int styleable_d = 0x7f040084;

  public static int styleable_d0 = 0x7f040462;

  public static int styleable_e = 0x7f0400ba;

  /**
   * a0 through e0 hold consecutive values; f0 then jumps well past e0.
   */
  public static int styleable_e0 = 0x7f040463;

  public static int styleable_f = 0x7f0400c9;

  public static int styleable_f0 = 0x7f0404bf;

  public static int styleable_g = 0x7f0400d8;

  public static int styleable_g0 = 0x7f0404dd;

  public static int styleable_h = 0x7f040100;

  public static int styleable_h0 = 0x7f0404e8;

  public static int styleable_i = 0x7f040101;

  public static int styleable_i0 = 0x7f040518;

  public static int styleable_j = 0x7f040102;

  public static int styleable_k = 0x7f040103;

  public static int styleable_l = 0x7f040113;

  public static int styleable_m = 0x7f040115;

  public static int styleable_n = 0x7f04011d;

  public static int styleable_o = 0x7f040124;

  public static int styleable_p = 0x7f04012a;

  public static int styleable_q = 0x7f0401da;

  public static int styleable_r = 0x7f0401dc;

  public static int styleable_s = 0x7f0401dd;

  public static int styleable_t = 0x7f0401de;

  public static int styleable_u = 0x7f04022b;

  public static int styleable_v = 0x7f04028b;

  public static int styleable_w = 0x7f04028c;

  public static int styleable_x = 0x7f04030c;

  public static int styleable_y = 0x7f040326;

  public static int styleable_z = 0x7f04032b;
}
