/*
 * Twelve mipmap identifiers held as public static int fields, a through l in rising value order.
 * Because the fields are not final, they cannot serve as switch case labels.
 */
package app.resources;

public final class MipmapIds {
  public static int mipmap_a = 0x7f080088;

  public static int mipmap_b = 0x7f080090;

  public static int mipmap_c = 0x7f0800e4;

  public static int mipmap_d = 0x7f080107;

  public static int mipmap_e = 0x7f080109;

  public static int mipmap_f = 0x7f080111;

  public static int mipmap_g = 0x7f080112;

  public static int mipmap_h = 0x7f080113;

  public static int mipmap_i = 0x7f08011c;

  public static int mipmap_j = 0x7f08011d;

  public static int mipmap_k = 0x7f08011f;

  public static int mipmap_l = 0x7f080135;
}
