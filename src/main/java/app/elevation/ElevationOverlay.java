/*
 * Tints surface colors by elevation using theme-supplied colors and display density.
 * compositeOverlayIfNeeded applies the tint only when the overlay is enabled and the color matches
 * the theme surface. compositeOverlay derives an overlay alpha from elevation, blends the opaque
 * surface with the overlay color, optionally layers a faint primary tint, then restores the
 * surface's original alpha.
 */
package app.elevation;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import app.resources.c_2;

import k2.a_2;

import s2.b_2;

public class ElevationOverlay {
    /**
     * Math.round(5.1) gives 5, the 0–255 alpha applied to the primary tint.
     */
    private static final int ELEVATION_ALPHA = (int) Math.round(100 * (5.1 / 100));
    private final boolean enabled;

    @ColorInt
    private final int overlayColor;
    @ColorInt
    private final int primaryColor;

    @ColorInt
    private final int surfaceColor;
    private final float density;

    /**
     * Reads the enable flag (default false) and three colors (default transparent) from theme
     * attributes, plus the display density used to scale elevation.
     */
    public ElevationOverlay(@NonNull Context context) {
        this(
                b_2.b(context, c_2.t, false),
                a_2.b(context, c_2.s, Color.TRANSPARENT),
                a_2.b(context, c_2.r, Color.TRANSPARENT),
                a_2.b(context, c_2.p, Color.TRANSPARENT),
                context.getResources().getDisplayMetrics().density);
    }

    private boolean isSurfaceColor(@ColorInt int colorSurface) {
        // Alpha is forced to 255 before comparing, so translucent variants of an opaque stored
        // surface color still match.
        return ColorUtils.setAlphaComponent(colorSurface, 255) == surfaceColor;
    }

    public float computeOverlayAlpha(float elevation) {
        if (density <= 0 || elevation <= 0) {
            return 0;
        }
        // Log of elevation in density units, scaled and offset as a percentage: elevation equal to
        // density gives (0.693*4.5+2)/100 ≈ 0.051; zero or negative inputs already returned 0.
        float alphaRatio = ((float) Math.log1p(elevation / density) * 4.5f + 2.0f) / 100.0f;
        return Math.min(alphaRatio, 1.0f);
    }

    @ColorInt
    public int compositeOverlay(@ColorInt int colorSurface, float elevation) {
        float overlayAlphaFraction = computeOverlayAlpha(elevation);
        int surfaceAlpha = Color.alpha(colorSurface);
        int opaqueSurfaceColor = ColorUtils.setAlphaComponent(colorSurface, 255);
        int compositeColor = a_2.j(opaqueSurfaceColor, overlayColor, overlayAlphaFraction);

        // The primary tint is skipped at zero elevation and when the primary attribute resolved to
        // transparent.
        if (overlayAlphaFraction > 0 && primaryColor != android.graphics.Color.TRANSPARENT) {
            int colorPrimaryOverlay = ColorUtils.setAlphaComponent(primaryColor, ELEVATION_ALPHA);
            compositeColor = a_2.i(compositeColor, colorPrimaryOverlay);
        }

        return ColorUtils.setAlphaComponent(compositeColor, surfaceAlpha);
    }

    @ColorInt
    public int compositeOverlayIfNeeded(@ColorInt int colorSurface, float elevation) {
        if (enabled && isSurfaceColor(colorSurface)) {
            return compositeOverlay(colorSurface, elevation);
        }
        return colorSurface;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ElevationOverlay(boolean enabled, @ColorInt int overlayColor, @ColorInt int primaryColor, @ColorInt int surfaceColor, float density) {
        this.enabled = enabled;
        this.overlayColor = overlayColor;
        this.primaryColor = primaryColor;
        this.surfaceColor = surfaceColor;
        this.density = density;
    }
}
