/*
 * Converts sizes to pixels for the current display. The dp conversion is handed to FileUtils, and
 * the sp conversion goes through TypedValue.
 */
package app.files;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts dp and sp sizes to pixels.
 */
public final class DimensUtils {

    private DimensUtils() {
    }

    public static int dpToPx(Context context, int dp) {
        return org.eu.thedoc.shelper.zenleren.utils.FileUtils.dpToPx(context, dp);
    }

    public static int toPx(Context context, int sp) {
        // Rounds to the nearest pixel. 14 sp at a scaled density of 2.0 gives 28, and 13 sp at
        // 1.75 is 22.75, giving 23.
        return Math.round(spToPx(context, sp));
    }

    /**
     * The text size in pixels for a size in sp, e.g. the size that LaTeX is drawn at.
     */
    public static float spToPx(Context context, int sp) {
        // Uses the scaled density, so the user's font size setting enlarges the result as well as
        // the screen density.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
    }
}
