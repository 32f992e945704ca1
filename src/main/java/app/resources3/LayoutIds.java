package app.resources3;

/**
 * Layout ids whose decimals match the hex comments; for example 0x7f0d001e is 2131558430.
 */
public final class LayoutIds {
    // aapt resource value: 0x7f0d001e
    public static int layout1 = 2131558430;

    // aapt resource value: 0x7f0d0027
    public static int layout2 = 2131558439;

    // aapt resource value: 0x7f0d005c
    public static int layout3 = 2131558492;

    // aapt resource value: 0x7f0d005d
    public static int layout4 = 2131558493;

    // aapt resource value: 0x7f0d00b5
    public static int layout5 = 2131558581;

    // aapt resource value: 0x7f0d00b7
    public static int layout6 = 2131558583;


    public static int customToast = layout6;

    public static int licenseItem = layout3;

    public static int licenseFragment = layout4;

    public static int item_font = layout5;
}
