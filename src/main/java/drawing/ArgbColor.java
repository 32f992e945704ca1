/*
 * Immutable holder of one packed ARGB integer, with named constants and constructors that build it
 * from float or int RGB components or from a color name understood by Android's Color.parseColor.
 */
package drawing;

import android.graphics.Color;

public class ArgbColor {

    public static final ArgbColor BLACK = new ArgbColor(Color.BLACK);
    public static final ArgbColor WHITE = new ArgbColor(Color.WHITE);
    public static final ArgbColor RED   = new ArgbColor(Color.RED);
    public static final ArgbColor GREEN = new ArgbColor(Color.GREEN);
    public static final ArgbColor BLUE  = new ArgbColor(Color.BLUE);
    public static final ArgbColor CYAN  = new ArgbColor(Color.parseColor("cyan"));
    public static final ArgbColor MAGENTA = new ArgbColor(Color.parseColor("magenta"));
    public static final ArgbColor YELLOW = new ArgbColor(Color.parseColor("yellow"));

    /**
     * Aliases of the constants above, so both names refer to the same instances.
     */
    public static final ArgbColor DEFAULT_COLOR = BLACK;
    public static final ArgbColor ERROR_COLOR = RED;

    private final int argb;

    public ArgbColor(float r, float g, float b) {
        // Scales each 0–1 component to 0–255 and rounds half up by adding 0.5 before truncating:
        // 0.5 gives 127.5 + 0.5 = 128.
        this((int) (r * 255.0f + 0.5f), (int) (g * 255.0f + 0.5f), (int) (b * 255.0f + 0.5f));
    }

    public ArgbColor(int r, int g, int b) {
        // Color.rgb fills in full opacity, so colors built from RGB are always opaque.
        this(Color.rgb(r, g, b));
    }

    public ArgbColor(int argb) {
        this.argb = argb;
    }

    public static ArgbColor parse(String name) {
        // Color.parseColor throws IllegalArgumentException for a name or hex string it does not
        // recognize.
        return new ArgbColor(Color.parseColor(name));
    }

    public int getArgb() {
        return argb;
    }

}
