/*
 * Attribute array with a single entry; styleIndex 0 selects that entry.
 */
package app.icons;

public final class IconStyleable {
    public static int[] attrs = new int[] {
            2130969205
    };

    public static int styleIndex = 0;

}
