package app.resources3;

/**
 * Ids rise with the field number, and each decimal matches its hex comment; for example 0x7f0a004b
 * is 2131361867. view12 holds 0x7f0a0229, the same value as IconViewIds.viewId2, so both fields
 * point at one resource.
 */
public final class ViewIds {
    // aapt resource value: 0x7f0a004b
    public static int view1 = 2131361867;

    // aapt resource value: 0x7f0a007f
    public static int view2 = 2131361919;

    // aapt resource value: 0x7f0a0080
    public static int view3 = 2131361920;

    // aapt resource value: 0x7f0a0084
    public static int view4 = 2131361924;

    // aapt resource value: 0x7f0a013c
    public static int view5 = 2131362108;

    // aapt resource value: 0x7f0a013d
    public static int view6 = 2131362109;

    // aapt resource value: 0x7f0a013e
    public static int view7 = 2131362110;

    // aapt resource value: 0x7f0a013f
    public static int view8 = 2131362111;

    // aapt resource value: 0x7f0a0140
    public static int view9 = 2131362112;

    // aapt resource value: 0x7f0a0141
    public static int view10 = 2131362113;

    // aapt resource value: 0x7f0a021d
    public static int view11 = 2131362333;

    // aapt resource value: 0x7f0a0229
    public static int view12 = 2131362345;

    // aapt resource value: 0x7f0a0242
    public static int view13 = 2131362370;

    // aapt resource value: 0x7f0a027c
    public static int view14 = 2131362428;

    // aapt resource value: 0x7f0a02a5
    public static int view15 = 2131362469;

    // aapt resource value: 0x7f0a02aa
    public static int view16 = 2131362474;

    // aapt resource value: 0x7f0a02ab
    public static int view17 = 2131362475;

    // aapt resource value: 0x7f0a02ad
    public static int view18 = 2131362477;

    public static int toastIcon = view16;

    public static int toastText = view17;

    public static int fragmentContainer = org.eu.thedoc.shelper.zenleren.R.id.fragment_container;

    public static int search_view = org.eu.thedoc.shelper.zenleren.R.id.search_view;

    public static int licenseView = org.eu.thedoc.shelper.zenleren.R.id.license_view;

    public static int card = org.eu.thedoc.shelper.zenleren.R.id.font_card;

    public static int title = view15;

    public static int menu_button = org.eu.thedoc.shelper.zenleren.R.id.font_menu_button;

    public static int fileAction = view5;

    public static int fileDate = view6;

    public static int deleteButton = view7;

    public static int fileIcon = view8;

    public static int fileName = view9;

    public static int fileList = org.eu.thedoc.shelper.zenleren.R.id.filesListView;

    public static int loginButton = org.eu.thedoc.shelper.zenleren.R.id.loginButton;

    public static int menuLogout = org.eu.thedoc.shelper.zenleren.R.id.menu_sync_logout;

    public static int menuSyncRefresh = org.eu.thedoc.shelper.zenleren.R.id.menu_sync_refresh;

    public static int swipeRefresh = org.eu.thedoc.shelper.zenleren.R.id.srlFiles;

    public static int syncFab = org.eu.thedoc.shelper.zenleren.R.id.floatingActionButton;
}
