/*
 * View ids held as integer fields; the static block runs first in textual order, so each named
 * alias below copies a value that is already set.
 */
package app.resources2;

public final class ViewIds {
  public static int id_7f0a0090;

  public static int id_7f0a0104;

  public static int id_7f0a0229;

  public static int id_7f0a02a4;

  static {
    id_7f0a0090 = 2131361936;
    id_7f0a0104 = 2131362052;
    id_7f0a0229 = 2131362345;
    id_7f0a02a4 = 2131362468;
  }

  public static int chip_group = id_7f0a0090;

  public static int recycler_view = id_7f0a0229;

  public static int font_preview = id_7f0a02a4;
}
