package app.markdown;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.NonNull;

import app.files.StringUtils;
import logging.Log2;

import h6.t_2;

import org.eu.thedoc.markdown.models.MarkdownStyle;

/**
 * Applies the colors, sizes and typefaces of a markdown style
 */
public class ColorPlugin extends h6.a_2 {

    /**
     * Colour fields are strings for Color.parseColor, where an empty string means keep the
     * default. Getters are called without null checks, so they must not return null.
     */
    private final MarkdownStyle theme;

    private ColorPlugin(MarkdownStyle theme) {
        this.theme = theme;
    }

    public static ColorPlugin create(MarkdownStyle theme) {
        return new ColorPlugin(theme);
    }

    /**
     * These factories parse the colour on every call, so a malformed colour string throws
     * IllegalArgumentException while rendering, not when the plugin is created.
     */
    private Object createPrimaryColorSpan(h6.g_2 renderContext, t_2 node) {
        return new ForegroundColorSpan(Color.parseColor(theme.getHeading()));
    }

    private Object createSecondaryColorSpan(h6.g_2 renderContext, t_2 node) {
        return new ForegroundColorSpan(Color.parseColor(theme.getBlockQuote()));
    }

    private Object createTertiaryColorSpan(h6.g_2 renderContext, t_2 node) {
         return new ForegroundColorSpan(Color.parseColor(theme.getEmphasis()));
     }

     private Object createQuaternaryColorSpan(h6.g_2 renderContext, t_2 node) {
         return new ForegroundColorSpan(Color.parseColor(theme.getStrongEmphasis()));
     }
    
    @Override
    public void e(@NonNull h6.j_2.a_2 builder) {

        // An empty colour string registers nothing for that node type.
        if (!theme.getHeading().isEmpty()) {
            builder.a(ve.l_2.class, this::createPrimaryColorSpan);
        }

        if (!theme.getBlockQuote().isEmpty()) {
            builder.a(ve.c_2.class, this::createSecondaryColorSpan);
        }

        if (!theme.getEmphasis().isEmpty()) {
            builder.a(ve.i_2.class, this::createTertiaryColorSpan);
        }

        if (!theme.getStrongEmphasis().isEmpty()) {
            builder.a(ve.y_2.class, this::createQuaternaryColorSpan);
        }
    }

    @Override
    public void i(@NonNull i6.c_2.a_2 builder) {
        // Super runs first so the values below override whatever it set.
        super.i(builder);

        // Each colour setter runs only for a non-empty value. Otherwise the builder keeps its own
        // value. Parse errors here are not caught.
        builder.L(theme.isUnderlinedLinks());

        if (!theme.getLink().isEmpty()) {
            builder.M(Color.parseColor(theme.getLink()));
        }

        if (!theme.getListBullet().isEmpty()) {
            builder.N(Color.parseColor(theme.getListBullet()));
        }

        if (!theme.getThematicBreak().isEmpty()) {
            builder.O(Color.parseColor(theme.getThematicBreak()));
        }

        if (!theme.getThematicBreak().isEmpty()) {
            builder.H(Color.parseColor(theme.getThematicBreak()));
        }

        if (!theme.getThematicBreak().isEmpty()) {
            builder.y(Color.parseColor(theme.getThematicBreak()));
        }

        if (!theme.getCodeBackground().isEmpty()) {
            builder.D(Color.parseColor(theme.getCodeBackground()));
        }

        if (!theme.getCode().isEmpty()) {
            builder.F(Color.parseColor(theme.getCode()));
        }

        // Null sizes fall back to fixed values: 48 for bullet width, 4 for both break heights, 8
        // for block quote width.
        builder.C(theme.getBulletWidth() == null ? 48 : theme.getBulletWidth());
        builder.P(theme.getThematicBreakHeight() == null ? 4 : theme.getThematicBreakHeight());
        builder.I(theme.getHeadingBreakHeight() == null ? 4 : theme.getHeadingBreakHeight());
        builder.z(theme.getBlockQuoteWidth() == null ? 8 : theme.getBlockQuoteWidth());
        builder.J(theme.getHeadingSizeMultipliers() == null ?
                MarkdownStyle.DEFAULT_HEADING_SIZES : theme.getHeadingSizeMultipliers());

        // Only the font loading is guarded. An unreadable code font is logged and also skips the
        // heading font, because both share one try.
        try {
            if (!StringUtils.isNullOrEmpty(theme.getCodeFont())) {
                builder.G(Typeface.createFromFile(theme.getCodeFont()));
            }

            if (!StringUtils.isNullOrEmpty(theme.getHeadingFont())) {
                builder.K(Typeface.createFromFile(theme.getHeadingFont()));
            }
        } catch (Exception e) {
            Log2.error(e);
        }
    }
}
