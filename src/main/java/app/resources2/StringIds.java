package app.resources2;

/**
 * String resource IDs, assigned in the static initializer below.
 */
public final class StringIds {
  public static int string_7f130105;

  public static int string_7f130113;

  static {
    string_7f130105 = 2131951877;
    string_7f130113 = 2131951891;
  }
}
