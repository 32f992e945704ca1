/*
 * Layout resource ids held as integer fields; the static block runs first in textual order, so
 * each named alias copies a value that is already set.
 */
package app.resources2;

public final class LayoutIds {
  public static int layout_7f0d003c;

  public static int layout_7f0d0047;

  public static int layout_7f0d00b4;

  static {
    layout_7f0d003c = 2131558460;
    layout_7f0d0047 = 2131558471;
    layout_7f0d00b4 = 2131558580;
  }

  public static int dialog_font_picker = layout_7f0d003c;

  public static int fragment_font_list = layout_7f0d0047;

  public static int dialog_font_download = layout_7f0d00b4;
}
