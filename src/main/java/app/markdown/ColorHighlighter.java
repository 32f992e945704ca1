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

    private String textColor;
    private String backgroundColor;

    private ColorHighlighter(String textColor, String backgroundColor) {
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;

        // Empty strings fall back to defaults; a null colour throws here from isEmpty().
        if (this.textColor.isEmpty()) {
            this.textColor = AndroidUtils.toHexColor(Color.YELLOW);
        }
        if (this.backgroundColor.isEmpty()) {
            this.backgroundColor = AndroidUtils.toHexColor(Color.BLACK);
        }
    }

    /**
     * Colours every match of the highlight pattern and marks its first two and last two
     * characters, so each match is assumed to carry a two-character delimiter at both ends.
     */
    private static void applyHighlights(@NonNull Spannable spannable, String textColor, String backgroundColor) {
        String content = spannable.toString();
        Matcher matcher = TextPatterns.MarkdownPattern.HIGHLIGHT.pattern.matcher(content);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();

            // Both colours are parsed again for every match; a string Color.parseColor cannot read
            // throws IllegalArgumentException.
            CustomTextStyleSpan span = new CustomTextStyleSpan()
                    .setBackgroundColor(Color.parseColor(textColor))
                    .setTextColor(Color.parseColor(backgroundColor));
            spannable.setSpan(
                    span.copy(null),
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );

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

    public static ColorHighlighter create(String textColor, String backgroundColor) {
        return new ColorHighlighter(textColor, backgroundColor);
    }

    @Override
    public void beforeSetText(@NonNull TextView textView, @NonNull Spanned markdown) {
        // The cast requires the rendered text to be a Spannable, otherwise ClassCastException.
        applyHighlights((Spannable) markdown, textColor, backgroundColor);
    }
}
