/*
 * String resource ids; the static block runs before the aliases below copy its values, and
 * title_fonts reads the generated R class directly.
 */
package app.resources2;

public final class StringIds {
  public static int string_7f130105;

  public static int string_7f130113;

  static {
    string_7f130105 = 2131951877;
    string_7f130113 = 2131951891;
  }

  public static int defaultFontName = string_7f130105;

  public static int fonts_installed = string_7f130113;

  public static int title_fonts = org.eu.thedoc.shelper.zenleren.R.string.title_fonts;
}
