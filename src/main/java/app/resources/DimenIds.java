/*
 * Dimension identifiers held as public static int fields for other code to read. The fields are
 * not final, so they are not compile-time constants: they cannot be switch case labels, and every
 * use reads the field at run time instead of having the value inlined.
 */
package app.resources;

public final class DimenIds {
  /**
   * Declaration order does not follow value order. The lowercase names a through z hold the
   * smallest values, the uppercase names A through Z come next, and the names a0 through n0 hold
   * the largest. Sorting by value therefore gives a..z, then A..Z, then a0..n0. Values within a
   * run are not contiguous; for example, there is a gap between J and K.
   */
  public static int dimen_A = 0x7f07024d;

  public static int dimen_B = 0x7f07024e;

  public static int dimen_C = 0x7f07024f;

  public static int dimen_D = 0x7f070250;

  public static int dimen_E = 0x7f070251;

  public static int dimen_F = 0x7f070252;

  public static int dimen_G = 0x7f070253;

  public static int dimen_H = 0x7f070254;

  public static int dimen_I = 0x7f070255;

  public static int dimen_J = 0x7f070256;

  public static int dimen_K = 0x7f07025a;

  public static int dimen_L = 0x7f07025b;

  public static int dimen_M = 0x7f07025d;

  public static int dimen_N = 0x7f07025e;

  public static int dimen_O = 0x7f07025f;

  public static int dimen_P = 0x7f070260;

  public static int dimen_Q = 0x7f07026b;

  public static int dimen_R = 0x7f07028b;

  public static int dimen_S = 0x7f07028c;

  public static int dimen_T = 0x7f07028e;

  public static int dimen_U = 0x7f070292;

  public static int dimen_V = 0x7f070293;

  public static int dimen_W = 0x7f070294;

  public static int dimen_X = 0x7f07029f;

  public static int dimen_Y = 0x7f0702a0;

  public static int dimen_Z = 0x7f0702a1;

  /**
   * In declaration order the lowercase names alternate with the zero-suffixed ones (a, a0, b, b0,
   * up to n, n0); o through z follow with no partner.
   */
  public static int dimen_a = 0x7f070069;

  /**
   * a0 is exactly one above Z, so the uppercase run and the zero-suffixed run form a single rising
   * sequence.
   */
  public static int dimen_a0 = 0x7f0702a2;

  public static int dimen_b = 0x7f070078;

  public static int dimen_b0 = 0x7f0702a3;

  public static int dimen_c = 0x7f07007c;

  public static int dimen_c0 = 0x7f0702a4;

  public static int dimen_d = 0x7f07007d;

  public static int dimen_d0 = 0x7f0702ba;

  public static int dimen_e = 0x7f070082;

  public static int dimen_e0 = 0x7f0702bc;

  public static int dimen_f = 0x7f070091;

  public static int dimen_f0 = 0x7f0702ce;

  public static int dimen_g = 0x7f070092;

  public static int dimen_g0 = 0x7f0702d9;

  public static int dimen_h = 0x7f070098;

  public static int dimen_h0 = 0x7f0702f8;

  public static int dimen_i = 0x7f0700c2;

  public static int dimen_i0 = 0x7f0702fb;

  public static int dimen_j = 0x7f0700c3;

  public static int dimen_j0 = 0x7f070308;

  public static int dimen_k = 0x7f0700c6;

  public static int dimen_k0 = 0x7f070315;

  public static int dimen_l = 0x7f0700c7;

  public static int dimen_l0 = 0x7f070316;

  public static int dimen_m = 0x7f0700c8;

  public static int dimen_m0 = 0x7f070317;

  public static int dimen_n = 0x7f0700e0;

  public static int dimen_n0 = 0x7f070318;

  public static int dimen_o = 0x7f070103;

  public static int dimen_p = 0x7f070105;

  public static int dimen_q = 0x7f070107;

  public static int dimen_r = 0x7f070108;

  public static int dimen_s = 0x7f070163;

  public static int dimen_t = 0x7f0701f2;

  public static int dimen_u = 0x7f0701f3;

  public static int dimen_v = 0x7f0701f9;

  public static int dimen_w = 0x7f07023d;

  public static int dimen_x = 0x7f07023e;

  public static int dimen_y = 0x7f07023f;

  public static int dimen_z = 0x7f070245;
}
