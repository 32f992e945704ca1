/*
 * A ViewPager2 page transformer that scales and fades pages by how far they are from the centre,
 * with the distance capped at one page.
 */
package pager;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Shrinks and fades the pages as they slide out, and brings them back as they slide in.
 */
public class ImagePageTransformer implements ViewPager2.PageTransformer {
    private static final float MIN_SCALE = 0.85f;

    @Override
    public void transformPage(@NonNull View page, float position) {
        // The position is clamped to 1, so pages further off stay at the minimum and are not
        // shrunk any more.
        float offset = Math.min(1f, Math.abs(position));
        // Position 0.5 gives offset 0.5, scale 1 − 0.5 × 0.15 = 0.925 and alpha 0.75; a full page
        // away gives 0.85 and 0.5.
        float scale = 1f - offset * (1f - MIN_SCALE);
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - offset * 0.5f);
    }
}
