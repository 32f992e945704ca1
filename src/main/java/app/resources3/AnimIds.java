package app.resources3;

/**
 * Each decimal value equals the hex id in its comment; for example 0x7f01001c is 2130771996.
 */
public final class AnimIds {
    // aapt resource value: 0x7f01001c
    public static int anim1 = 2130771996;

    // aapt resource value: 0x7f01001d
    public static int anim2 = 2130771997;

    // aapt resource value: 0x7f01002e
    public static int anim3 = 2130772014;

    public static int enterAnim = org.eu.thedoc.shelper.zenleren.R.anim.enter_anim;

    public static int exitAnim = org.eu.thedoc.shelper.zenleren.R.anim.exit_anim;

    public static int popEnterAnim = org.eu.thedoc.shelper.zenleren.R.anim.pop_enter_anim;

    public static int popExitAnim = org.eu.thedoc.shelper.zenleren.R.anim.pop_exit_anim;
}
