package app.resources3;

/**
 * These fields are not final, so callers read them at run time instead of inlining them.
 */
public final class DrawableIds {
    // aapt resource value: 0x7f0800f3
    public static int drawable1 = 2131230963;

    // aapt resource value: 0x7f0800f4
    public static int drawable2 = 2131230964;

    public static int errorIcon = drawable1;

    public static int infoIcon = drawable2;
}
