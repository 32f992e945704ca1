/*
 * Integer layout identifiers for the main screen, list items and gallery.
 */
package resources;

public final class LayoutResources {
    public static int layoutMain = 2131558441;
    public static int layoutItem = 2131558442;
    public static int fragmentGallery = 2131558475;
    public static int itemGallery = 2131558488;
}
