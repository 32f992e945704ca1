package app.resources3;

/**
 * Holds a single id: 0x7f0b0051 is 2131427409. It is not final, so it is read at run time.
 */
public final class IntegerIds {
    // aapt resource value: 0x7f0b0051
    public static int integer1 = 2131427409;


    public static int defaultTextSize = integer1;
}
