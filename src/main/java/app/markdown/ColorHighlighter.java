/*
 * Markwon plugin that, just before rendered markdown is set on a TextView, finds every match of
 * the highlight pattern in its text and styles each match with the configured background and text
 * colors. The colors are kept as strings, given defaults in the constructor and parsed again for
 * every match. Each match also gets placeholder spans over its first two and last two characters.
 */
package app.markdown;

import android.graphics.Color;
import android.text.Spannable;
import android.text.Spanned;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.regex.Matcher;

import app.files.AndroidUtils;
import app.files.TextPatterns;
import sf.CustomTextStyleSpan;
import sf.PlaceholderSpan;

import io.noties.markwon.AbstractMarkwonPlugin;

/**
 * Color Highlight support for MD.
 * Colours every match of the highlight pattern and marks its two-character delimiters.
 */
public class ColorHighlighter extends AbstractMarkwonPlugin {

    private String backgroundColor;
    private String textColor;

    /**
     * Both arguments must be non-null, because isEmpty is called on them. An empty string falls
     * back to yellow or black, kept as a hex string just like a value the caller supplies.
     */
    private ColorHighlighter(String backgroundColor, String textColor) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;

        if (this.backgroundColor.isEmpty()) {
            this.backgroundColor = AndroidUtils.toHexColor(Color.YELLOW);
        }
        if (this.textColor.isEmpty()) {
            this.textColor = AndroidUtils.toHexColor(Color.BLACK);
        }
    }

    private static void applyHighlights(@NonNull Spannable spannable, String backgroundColor, String textColor) {
        String content = spannable.toString();
        Matcher matcher = TextPatterns.MarkdownPattern.HIGHLIGHT.pattern.matcher(content);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();

            CustomTextStyleSpan span = new CustomTextStyleSpan()
                    .setBackgroundColor(Color.parseColor(backgroundColor))
                    .setTextColor(Color.parseColor(textColor));
            spannable.setSpan(
                    span.copy(null),
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            // For a match spanning offsets 10 to 16, the style span covers 10–16 and the
            // placeholders cover 10–12 and 14–16.
            spannable.setSpan(
                    new PlaceholderSpan(),
                    start,
                    start + 2,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            spannable.setSpan(
                    new PlaceholderSpan(),
                    end - 2,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }
    }

    public static ColorHighlighter create(String backgroundColor, String textColor) {
        return new ColorHighlighter(backgroundColor, textColor);
    }

    @Override
    public void beforeSetText(@NonNull TextView textView, @NonNull Spanned markdown) {
        // The Spanned passed in must also be Spannable, or the cast throws ClassCastException.
        applyHighlights((Spannable) markdown, backgroundColor, textColor);
    }
}
