/*
 * Integer identifiers for the main and gallery menus.
 */
package resources;

public final class MenuResources {
    public static int menuMain = 2131689472;
    public static int menuGallery = 2131689477;
}
