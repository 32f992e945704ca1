package resources;

/**
 * Integer ids for menu resources. Each must match the app's resource table, or the wrong menu is
 * inflated.
 */
public final class MenuResources {
    public static int menuMain = 2131689472;
    public static int menuDrawer = 2131689477;
    public static int menu_drawer = menuDrawer;
}
