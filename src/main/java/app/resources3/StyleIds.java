package app.resources3;

/**
 * Ids rise with the field number but are not contiguous. For example, style5 is 0x7f13004c and
 * style6 jumps to 0x7f130106. Each decimal matches its hex comment; for example 0x7f130032 is
 * 2131951666.
 */
public final class StyleIds {
    // aapt resource value: 0x7f130032
    public static int style1 = 2131951666;

    // aapt resource value: 0x7f130033
    public static int style2 = 2131951667;

    // aapt resource value: 0x7f13003b
    public static int style3 = 2131951675;

    // aapt resource value: 0x7f13003c
    public static int style4 = 2131951676;

    // aapt resource value: 0x7f13004c
    public static int style5 = 2131951692;

    // aapt resource value: 0x7f130106
    public static int style6 = 2131951878;

    // aapt resource value: 0x7f130108
    public static int style7 = 2131951880;

    // aapt resource value: 0x7f13010a
    public static int style8 = 2131951882;

    // aapt resource value: 0x7f13010f
    public static int style9 = 2131951887;

    // aapt resource value: 0x7f13012f
    public static int style10 = 2131951919;

    // aapt resource value: 0x7f130130
    public static int style11 = 2131951920;

    // aapt resource value: 0x7f130132
    public static int style12 = 2131951922;

    // aapt resource value: 0x7f130133
    public static int style13 = 2131951923;

    // aapt resource value: 0x7f130150
    public static int style14 = 2131951952;

    // aapt resource value: 0x7f130152
    public static int style15 = 2131951954;

    // aapt resource value: 0x7f130154
    public static int style16 = 2131951956;

    public static int accentColorKey = style6;

    public static int modeKey = style7;

    public static int surfaceColorKey = style8;

    public static int accentColorKeyMode1 = style10;

    public static int surfaceColorKeyMode1 = style11;

    public static int accentColorKeyMode0 = style12;

    public static int surfaceColorKeyMode0 = style13;

    public static int success_message = style16;
}
