/*
 * Integer identifier for the app icon drawable.
 */
package resources;

public final class ImageResources {
    public static int icon = 2131231043;
}
