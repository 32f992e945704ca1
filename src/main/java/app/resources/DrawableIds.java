/*
 * Four drawable identifiers held as public static int fields whose values are consecutive.
 */
package app.resources;

public final class DrawableIds {
  public static int drawable_a = 0x7f020021;

  public static int drawable_b = 0x7f020022;

  public static int drawable_c = 0x7f020023;

  public static int drawable_d = 0x7f020024;
}
