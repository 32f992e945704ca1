package app.icons;

/**
 * Each decimal matches its hex comment; for example 0x7f0d0040 is 2131558464.
 */
public final class IconLayoutIds {
    // aapt resource value: 0x7f0d0040
    public static int layout1 = 2131558464;

    // aapt resource value: 0x7f0d005b
    public static int layout2 = 2131558491;

    public static int iconPickerDialog = layout1;

    public static int iconItem = layout2;

}
