/*
 * Maps a MarkdownStyle onto Markwon. Color strings become extra ForegroundColorSpans for headings,
 * block quotes and emphasis, and theme colors for links, bullets, breaks and code. Each color
 * setting is optional: an empty string leaves Markwon's own value in place. Numeric sizes fall
 * back to fixed defaults when null, and code and heading fonts are loaded from file paths.
 */
package app.markdown;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.NonNull;

import app.files.StringUtils;
import logging.Log2;

import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.MarkwonSpansFactory;
import io.noties.markwon.RenderProps;
import io.noties.markwon.core.MarkwonTheme;

import org.commonmark.node.BlockQuote;
import org.commonmark.node.Emphasis;
import org.commonmark.node.Heading;
import org.commonmark.node.StrongEmphasis;

import org.eu.thedoc.markdown.models.MarkdownStyle;

/**
 * Applies the colors, sizes and typefaces of a markdown style
 */
public class ColorPlugin extends AbstractMarkwonPlugin {

    private final MarkdownStyle theme;

    private ColorPlugin(MarkdownStyle theme) {
        this.theme = theme;
    }

    public static ColorPlugin create(MarkdownStyle theme) {
        return new ColorPlugin(theme);
    }

    /**
     * Each factory parses its color string again for every span it creates, using the style's
     * value at render time.
     */
    private Object createHeadingColorSpan(MarkwonConfiguration renderContext, RenderProps node) {
        return new ForegroundColorSpan(Color.parseColor(theme.getHeading()));
    }

    private Object createBlockQuoteColorSpan(MarkwonConfiguration renderContext, RenderProps node) {
        return new ForegroundColorSpan(Color.parseColor(theme.getBlockQuote()));
    }

    private Object createEmphasisColorSpan(MarkwonConfiguration renderContext, RenderProps node) {
         return new ForegroundColorSpan(Color.parseColor(theme.getEmphasis()));
     }

     private Object createStrongEmphasisColorSpan(MarkwonConfiguration renderContext, RenderProps node) {
         return new ForegroundColorSpan(Color.parseColor(theme.getStrongEmphasis()));
     }
    
    @Override
    public void configureSpansFactory(@NonNull MarkwonSpansFactory.Builder builder) {

        // Appended, so the color span is added next to the spans other plugins register for the
        // same node type instead of replacing them.
        if (!theme.getHeading().isEmpty()) {
            builder.appendFactory(Heading.class, this::createHeadingColorSpan);
        }

        if (!theme.getBlockQuote().isEmpty()) {
            builder.appendFactory(BlockQuote.class, this::createBlockQuoteColorSpan);
        }

        if (!theme.getEmphasis().isEmpty()) {
            builder.appendFactory(Emphasis.class, this::createEmphasisColorSpan);
        }

        if (!theme.getStrongEmphasis().isEmpty()) {
            builder.appendFactory(StrongEmphasis.class, this::createStrongEmphasisColorSpan);
        }
    }

    @Override
    public void configureTheme(@NonNull MarkwonTheme.Builder builder) {
        super.configureTheme(builder);

        // Link underlining is set from the style every time, unlike the optional colors below.
        builder.isLinkUnderlined(theme.isUnderlinedLinks());

        if (!theme.getLink().isEmpty()) {
            builder.linkColor(Color.parseColor(theme.getLink()));
        }

        if (!theme.getListBullet().isEmpty()) {
            builder.listItemColor(Color.parseColor(theme.getListBullet()));
        }

        // The thematic break color is also used for heading breaks and block quote stripes, so one
        // style value drives all three.
        if (!theme.getThematicBreak().isEmpty()) {
            builder.thematicBreakColor(Color.parseColor(theme.getThematicBreak()));
        }

        if (!theme.getThematicBreak().isEmpty()) {
            builder.headingBreakColor(Color.parseColor(theme.getThematicBreak()));
        }

        if (!theme.getThematicBreak().isEmpty()) {
            builder.blockQuoteColor(Color.parseColor(theme.getThematicBreak()));
        }

        if (!theme.getCodeBackground().isEmpty()) {
            builder.codeBackgroundColor(Color.parseColor(theme.getCodeBackground()));
        }

        if (!theme.getCode().isEmpty()) {
            builder.codeTextColor(Color.parseColor(theme.getCode()));
        }

        // Null sizes use fixed defaults: bullet width 48, thematic break and heading break height
        // 4, block quote width 8.
        builder.bulletWidth(theme.getBulletWidth() == null ? 48 : theme.getBulletWidth());
        builder.thematicBreakHeight(theme.getThematicBreakHeight() == null ? 4 : theme.getThematicBreakHeight());
        builder.headingBreakHeight(theme.getHeadingBreakHeight() == null ? 4 : theme.getHeadingBreakHeight());
        builder.blockQuoteWidth(theme.getBlockQuoteWidth() == null ? 8 : theme.getBlockQuoteWidth());
        builder.headingTextSizeMultipliers(theme.getHeadingSizeMultipliers() == null ?
                MarkdownStyle.DEFAULT_HEADING_SIZES : theme.getHeadingSizeMultipliers());

        // Both fonts share one try. If loading the code font throws, the heading font is not
        // attempted; the error is only logged and the theme keeps its default typefaces.
        try {
            if (!StringUtils.isNullOrEmpty(theme.getCodeFont())) {
                builder.codeTypeface(Typeface.createFromFile(theme.getCodeFont()));
            }

            if (!StringUtils.isNullOrEmpty(theme.getHeadingFont())) {
                builder.headingTypeface(Typeface.createFromFile(theme.getHeadingFont()));
            }
        } catch (Exception e) {
            Log2.error(e);
        }
    }
}
