/*
 * Fades views in and out over 200 ms with the view's property animator.
 */
package app.files;

import android.view.View;

/**
 * Shows and hides views with a short fade.
 */
public final class ViewFadeUtils {

    private static final long DURATION = 200;

    private ViewFadeUtils() {
    }

    public static void fadeIn(View view) {
        // Alpha is reset only for a view that is not visible, so a visible one fades up from its
        // current alpha.
        if (view.getVisibility() != View.VISIBLE) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
        }
        view.animate().alpha(1f).setDuration(DURATION);
    }

    public static void fadeOut(View view) {
        // GONE is set only when the fade ends, so the view keeps its layout space until then.
        view.animate().alpha(0f).setDuration(DURATION).withEndAction(() -> view.setVisibility(View.GONE));
    }
}
