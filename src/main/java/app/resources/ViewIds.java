/*
 * Forty-nine view identifiers held as public static int fields for other code to read. The fields
 * are not final, so they are not compile-time constants: they cannot be switch case labels, and
 * every use reads the field at run time.
 */
package app.resources;

public final class ViewIds {
  /**
   * The uppercase names A through W lie above every lowercase name in value, and each run rises
   * with its letters. Sorting by value therefore gives a..z then A..W, which differs from
   * declaration order. The values are not contiguous; for example, J and K are far apart.
   */
  public static int view_A = 0x7f0a01d1;

  public static int view_B = 0x7f0a01d2;

  public static int view_C = 0x7f0a01d3;

  public static int view_D = 0x7f0a01d4;

  public static int view_E = 0x7f0a01d8;

  public static int view_F = 0x7f0a01da;

  public static int view_G = 0x7f0a01db;

  public static int view_H = 0x7f0a01dc;

  public static int view_I = 0x7f0a01dd;

  public static int view_J = 0x7f0a01de;

  public static int view_K = 0x7f0a0233;

  public static int view_L = 0x7f0a0251;

  public static int view_M = 0x7f0a025d;

  public static int view_N = 0x7f0a025e;

  public static int view_O = 0x7f0a029a;

  public static int view_P = 0x7f0a029b;

  public static int view_Q = 0x7f0a029d;

  public static int view_R = 0x7f0a029e;

  public static int view_S = 0x7f0a029f;

  public static int view_T = 0x7f0a02a0;

  public static int view_U = 0x7f0a02a1;

  public static int view_V = 0x7f0a02a2;

  public static int view_W = 0x7f0a02be;

  /**
   * The lowercase run starts here, below every uppercase value; z ends a few values short of A.
   */
  public static int view_a = 0x7f0a007d;

  public static int view_b = 0x7f0a008f;

  public static int view_c = 0x7f0a0092;

  public static int view_d = 0x7f0a00a0;

  public static int view_e = 0x7f0a00bc;

  public static int view_f = 0x7f0a00bd;

  public static int view_g = 0x7f0a010e;

  public static int view_h = 0x7f0a0130;

  public static int view_i = 0x7f0a017e;

  public static int view_j = 0x7f0a017f;

  public static int view_k = 0x7f0a0180;

  public static int view_l = 0x7f0a0183;

  public static int view_m = 0x7f0a0185;

  public static int view_n = 0x7f0a0186;

  public static int view_o = 0x7f0a0188;

  public static int view_p = 0x7f0a018f;

  public static int view_q = 0x7f0a01c2;

  public static int view_r = 0x7f0a01c4;

  public static int view_s = 0x7f0a01c5;

  public static int view_t = 0x7f0a01c6;

  public static int view_u = 0x7f0a01c7;

  public static int view_v = 0x7f0a01ca;

  public static int view_w = 0x7f0a01cb;

  public static int view_x = 0x7f0a01cc;

  public static int view_y = 0x7f0a01cd;

  public static int view_z = 0x7f0a01ce;
}
