/*
 * Four attribute identifiers held as public static int fields for other code to read.
 */
package app.resources;

public final class AttrIds {
  public static int attr_a = 0x7f01001f;

  public static int attr_b = 0x7f010020;

  public static int attr_c = 0x7f010021;

  public static int attr_d = 0x7f010022;
}
