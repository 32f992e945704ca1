package app.icons;

/**
 * viewId2 holds 0x7f0a0229, the same value as ViewIds.view12.
 */
public final class IconViewIds {
    // aapt resource value: 0x7f0a0079
    public static int viewId1 = 2131361913;

    // aapt resource value: 0x7f0a0229
    public static int viewId2 = 2131362345;

    public static int iconButton = viewId1;

    public static int iconList = viewId2;

}
