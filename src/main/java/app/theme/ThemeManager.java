/*
 * Maps numeric theme settings to style resources and applies them to an activity theme, storing
 * the index it applied for each setting. Each setter clamps its index, stores it and applies the
 * matching style. apply, update and the update...IfChanged methods only compare the requested
 * values with the stored ones and recreate the activity when any of them differs. Out-of-range
 * indices fall back to 0 for accent, surface and toolbar, and to 2 for font. The stored indices
 * start at -1, which no clamped value can equal, so the first comparison always recreates.
 */
package app.theme;

import android.app.Activity;

import logging.Log2;

import org.eu.thedoc.shelper.zenleren.R;

public class ThemeManager {

    /**
     * The stored font index selects an entry here; the default of 2 picks the third entry.
     */
    private static final int[] fontStyles = new int[]{
            R.style.Font_Roboto_Docs_Variable,
            R.style.Font_AtkinsonHyperlegible_Docs_Variable,
            R.style.Font_Teko_Docs_Variable
    };

    private static final int[] accentStyles = new int[]{R.style.Accent_1,
            R.style.Accent_2,
            R.style.Accent_3,
            R.style.Accent_4,
            R.style.Accent_5,
            R.style.Accent_6,
            R.style.Accent_7,
            R.style.Accent_8,
            R.style.Accent_9,
            R.style.Accent_10,
    };

    private static final int[] toolbarStyles = new int[]{
            R.style.Toolbar_1,
            R.style.Toolbar_2,
            R.style.Toolbar_3,
            R.style.Toolbar_4,
            R.style.Toolbar_5,
            R.style.Toolbar_6,
            R.style.Toolbar_7,
            R.style.Toolbar_8,
            R.style.Toolbar_9,
            R.style.Toolbar_10,
            R.style.Toolbar_11,
            R.style.Toolbar_12,
            R.style.Toolbar_13,
    };

    private static final int[] surfaceStyles = new int[]{
            R.style.Surface_1,
            R.style.Surface_2,
            R.style.Surface_3,
            R.style.Surface_4,
            R.style.Surface_5,
            R.style.Surface_6,
            R.style.Surface_7,
            R.style.Surface_8,
            R.style.Surface_9,
            R.style.Surface_10,
    };

    /**
     * With ten accent styles, the valid indices are 0 to 9: clampAccent(10) and clampAccent(-1)
     * both return 0, and clampAccent(4) returns 4.
     */
    private int clampAccent(int accentColor) {
        if (accentColor < 0 || accentColor >= accentStyles.length) {
            return 0;
        }
        return accentColor;
    }

    private int clampSurface(int surfaceColor) {
        if (surfaceColor < 0 || surfaceColor >= surfaceStyles.length) {
            return 0;
        }
        return surfaceColor;
    }

    /**
     * Unlike the other clamps, an invalid font falls back to index 2 rather than 0.
     */
    private int clampFont(int font) {
        if (font < 0 || font >= fontStyles.length) {
            return 2;
        }
        return font;
    }

    private int clampToolbar(int toolbarColor) {
        if (toolbarColor < 0 || toolbarColor >= toolbarStyles.length) {
            return 0;
        }
        return toolbarColor;
    }

    /**
     * themeColor is stored without clamping, and no style is applied for it in this class.
     */
    public int themeColor = -1;
    public int accentIndex = -1;
    public int toolbarIndex = -1;
    public int surfaceIndex = -1;
    public int fontIndex = -1;
    /**
     * apply compares this field with equals, so passing a null language counts as a change and
     * triggers a recreate.
     */
    public String language = "en";

    private final Activity activity;

    public ThemeManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only recreates the activity; accentIndex changes only through setAccentColor.
     */
    public void updateAccentIfChanged(int accentColor) {
        int currentIndex = accentIndex;
        int requestedIndex = clampAccent(accentColor);
        if (requestedIndex != currentIndex) {
            activity.recreate();
        }
    }

    public void updateSurfaceIfChanged(int surfaceColor) {
        int currentIndex = surfaceIndex;
        int requestedIndex = clampSurface(surfaceColor);
        if (requestedIndex != currentIndex) {
            activity.recreate();
        }
    }

    public void update(int themeColor, int accentColor, int surfaceColor, int toolbarColor) {
        // Keeps the stored language but always requests font 2, so a stored font index other than
        // 2 forces a recreate.
        apply(themeColor, accentColor, surfaceColor, toolbarColor, 2, language);
    }

    public void apply(int themeColor, int accentColor, int surfaceColor, int toolbarColor, int fontType, String language) {
        int requestedAccentIndex = clampAccent(accentColor);
        int requestedSurfaceIndex = clampSurface(surfaceColor);
        int requestedToolbarIndex = clampToolbar(toolbarColor);
        int requestedFontIndex = clampFont(fontType);

        // For example, with stored accent 3, a requested accent of 12 clamps to 0, differs from 3,
        // and recreates the activity; a change in any single field is enough.
        if (themeColor != this.themeColor ||
                requestedAccentIndex != this.accentIndex ||
                requestedSurfaceIndex != this.surfaceIndex ||
                requestedToolbarIndex != this.toolbarIndex ||
                this.fontIndex != requestedFontIndex ||
                !this.language.equals(language)
        ) {
            Log2.debug("theme %s %s accent %s %s surface %s %s toolbar %s %s", themeColor, this.themeColor, requestedAccentIndex, this.accentIndex, requestedSurfaceIndex, this.surfaceIndex, requestedToolbarIndex, this.toolbarIndex);
            activity.recreate();
        }
    }

    public void setAccentColor(int accentColor) {
        Log2.debug("setAccentColor %s", accentColor);
        accentIndex = clampAccent(accentColor);
        // The index is clamped before use, so the array access stays in range; applyStyle with
        // force set to true overrides attributes that earlier styles set.
        activity.getTheme().applyStyle(accentStyles[accentIndex], true);
    }

    public void setFontFamily(int fontFamily) {
        Log2.debug("setFontFamily %s", fontFamily);
        fontIndex = clampFont(fontFamily);
        activity.getTheme().applyStyle(fontStyles[fontIndex], true);
    }

    public void setSurfaceColor(int surfaceColor) {
        Log2.debug("setSurfaceColor %s", surfaceColor);
        surfaceIndex = clampSurface(surfaceColor);
        activity.getTheme().applyStyle(surfaceStyles[surfaceIndex], true);
    }

    public void setThemeColor(int themeColor) {
        Log2.debug("setThemeColor %s", themeColor);
        // Stored as given; a later apply or update compares against this raw value.
        this.themeColor = themeColor;
    }

    public void setToolbarColor(int toolbarColor) {
        Log2.debug("setToolbarColor %s", toolbarColor);
        toolbarIndex = clampToolbar(toolbarColor);
        activity.getTheme().applyStyle(toolbarStyles[toolbarIndex], true);
    }
}
