package app.resources3;

/**
 * Three consecutive ids, 0x7f100004 to 0x7f100006, each one apart.
 */
public final class PluralsIds {
    // aapt resource value: 0x7f100004
    public static int plurals1 = 2131755012;

    // aapt resource value: 0x7f100005
    public static int plurals2 = 2131755013;

    // aapt resource value: 0x7f100006
    public static int plurals3 = 2131755014;
}
