package app.theme;

import android.app.Activity;

import logging.Log2;

import styles.ThemeStyles;

/**
 * Maps stored indexes to theme overlays and recreates the activity when a requested look differs
 * from the one last applied. Overlays go on the activity theme, so they only affect views inflated
 * after them.
 */
public class ThemeManager {

    private static final int[] fontStyles = new int[]{
            ThemeStyles.Font_Roboto_Docs_Variable,
            ThemeStyles.Font_AtkinsonHyperlegible_Docs_Variable,
            ThemeStyles.Font_Teko_Docs_Variable
    };

    private static final int[] accentStyles = new int[]{ThemeStyles.Accent_1,
            ThemeStyles.Accent_2,
            ThemeStyles.Accent_3,
            ThemeStyles.Accent_4,
            ThemeStyles.Accent_5,
            ThemeStyles.Accent_6,
            ThemeStyles.Accent_7,
            ThemeStyles.Accent_8,
            ThemeStyles.Accent_9,
            ThemeStyles.Accent_10,
    };

    private static final int[] toolbarStyles = new int[]{
            ThemeStyles.Toolbar_1,
            ThemeStyles.Toolbar_2,
            ThemeStyles.Toolbar_3,
            ThemeStyles.Toolbar_4,
            ThemeStyles.Toolbar_5,
            ThemeStyles.Toolbar_6,
            ThemeStyles.Toolbar_7,
            ThemeStyles.Toolbar_8,
            ThemeStyles.Toolbar_9,
            ThemeStyles.Toolbar_10,
            ThemeStyles.Toolbar_11,
            ThemeStyles.Toolbar_12,
            ThemeStyles.Toolbar_13,
    };

    private static final int[] surfaceStyles = new int[]{
            ThemeStyles.Surface_1,
            ThemeStyles.Surface_2,
            ThemeStyles.Surface_3,
            ThemeStyles.Surface_4,
            ThemeStyles.Surface_5,
            ThemeStyles.Surface_6,
            ThemeStyles.Surface_7,
            ThemeStyles.Surface_8,
            ThemeStyles.Surface_9,
            ThemeStyles.Surface_10,
    };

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
     * Out-of-range fonts fall back to index 2, the last entry, unlike the other clamps, which fall
     * back to 0.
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
     * These start at -1, which no clamp returns. Until the matching setter has run, any apply,
     * update or update*IfChanged call sees a change and recreates.
     */
    public int themeColor = -1;
    public int accentIndex = -1;
    public int toolbarIndex = -1;
    public int surfaceIndex = -1;
    public int fontIndex = -1;
    public String language = "en";

    private final Activity activity;

    public ThemeManager(Activity activity) {
        this.activity = activity;
    }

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

    /**
     * The font is fixed at 2 here, so if setFontFamily stored another index, this call recreates.
     */
    public void update(int themeColor, int accentColor, int surfaceColor, int toolbarColor) {
        apply(themeColor, accentColor, surfaceColor, toolbarColor, 2, language);
    }

    public void apply(int themeColor, int accentColor, int surfaceColor, int toolbarColor, int fontType, String language) {
        int requestedAccentIndex = clampAccent(accentColor);
        int requestedSurfaceIndex = clampSurface(surfaceColor);
        int requestedToolbarIndex = clampToolbar(toolbarColor);
        int requestedFontIndex = clampFont(fontType);

        // Indexes are clamped before comparing, so out-of-range input equal to the stored fallback
        // (e.g. accent 42 vs stored 0) causes no recreate. A null language never equals, so it
        // always recreates.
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
        // Passing true lets this overlay override attributes already set by the base theme or an
        // earlier overlay.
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
        // Only recorded for comparison in apply; no style is applied for it.
        this.themeColor = themeColor;
    }

    public void setToolbarColor(int toolbarColor) {
        Log2.debug("setToolbarColor %s", toolbarColor);
        toolbarIndex = clampToolbar(toolbarColor);
        activity.getTheme().applyStyle(toolbarStyles[toolbarIndex], true);
    }
}
