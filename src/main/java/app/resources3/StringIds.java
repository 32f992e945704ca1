package app.resources3;

/**
 * Field order does not follow id order. stringA to stringJ hold 0x7f140335 to 0x7f14033e, which is
 * above string24 to string26 at 0x7f140332 to 0x7f140334. The string1 block starts at 0x7f140001,
 * which is 2132017153. string17 (0x7f14013b) and string18 (0x7f14013d) skip 0x7f14013c.
 */
public final class StringIds {
    // aapt resource value: 0x7f140335
    public static int stringA = 2132017973;

    // aapt resource value: 0x7f140336
    public static int stringB = 2132017974;

    // aapt resource value: 0x7f140337
    public static int stringC = 2132017975;

    // aapt resource value: 0x7f140338
    public static int stringD = 2132017976;

    // aapt resource value: 0x7f140339
    public static int stringE = 2132017977;

    // aapt resource value: 0x7f14033a
    public static int stringF = 2132017978;

    // aapt resource value: 0x7f14033b
    public static int stringG = 2132017979;

    // aapt resource value: 0x7f14033c
    public static int stringH = 2132017980;

    // aapt resource value: 0x7f14033d
    public static int stringI = 2132017981;

    // aapt resource value: 0x7f14033e
    public static int stringJ = 2132017982;

    // aapt resource value: 0x7f140001
    public static int string1 = 2132017153;

    // aapt resource value: 0x7f140002
    public static int string2 = 2132017154;

    // aapt resource value: 0x7f140003
    public static int string3 = 2132017155;

    // aapt resource value: 0x7f140004
    public static int string4 = 2132017156;

    // aapt resource value: 0x7f140005
    public static int string5 = 2132017157;

    // aapt resource value: 0x7f140006
    public static int string6 = 2132017158;

    // aapt resource value: 0x7f140007
    public static int string7 = 2132017159;

    // aapt resource value: 0x7f140008
    public static int string8 = 2132017160;

    // aapt resource value: 0x7f140009
    public static int string9 = 2132017161;

    // aapt resource value: 0x7f14000a
    public static int string10 = 2132017162;

    // aapt resource value: 0x7f140135
    public static int string11 = 2132017461;

    // aapt resource value: 0x7f140136
    public static int string12 = 2132017462;

    // aapt resource value: 0x7f140137
    public static int string13 = 2132017463;

    // aapt resource value: 0x7f140138
    public static int string14 = 2132017464;

    // aapt resource value: 0x7f140139
    public static int string15 = 2132017465;

    // aapt resource value: 0x7f14013a
    public static int string16 = 2132017466;

    // aapt resource value: 0x7f14013b
    public static int string17 = 2132017467;

    // aapt resource value: 0x7f14013d
    public static int string18 = 2132017469;

    // aapt resource value: 0x7f14013e
    public static int string19 = 2132017470;

    // aapt resource value: 0x7f14013f
    public static int string20 = 2132017471;

    // aapt resource value: 0x7f140140
    public static int string21 = 2132017472;

    // aapt resource value: 0x7f140141
    public static int string22 = 2132017473;

    // aapt resource value: 0x7f140142
    public static int string23 = 2132017474;

    // aapt resource value: 0x7f140332
    public static int string24 = 2132017970;

    // aapt resource value: 0x7f140333
    public static int string25 = 2132017971;

    // aapt resource value: 0x7f140334
    public static int string26 = 2132017972;
}
