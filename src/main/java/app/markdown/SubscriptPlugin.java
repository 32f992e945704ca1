/*
 * Turns SUBSCRIPT matches in the rendered text into subscript, just before the text is set. Each
 * qualifying match gets a SubScriptSpan over its whole range and placeholder spans over its first
 * and last characters.
 */
package app.markdown;

import android.text.Spannable;
import android.text.Spanned;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.regex.Matcher;

import app.files.TextPatterns;
import sf.PlaceholderSpan;

import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.core.spans.TextViewSpan;
import io.noties.markwon.html.span.SubScriptSpan;

/**
 * Adds sub-scripted text support
 */
public class SubscriptPlugin extends AbstractMarkwonPlugin {

    private SubscriptPlugin() {
    }

    public static SubscriptPlugin create() {
        return new SubscriptPlugin();
    }

    @Override
    public void beforeSetText(@NonNull TextView textView, @NonNull Spanned markdown) {
        final Spannable spannable = (Spannable) markdown;
        final String str = spannable.toString();
        final Matcher matcher = TextPatterns.MarkdownPattern.SUBSCRIPT.pattern.matcher(str);

        while (matcher.find()) {
            final int start = matcher.start();
            final int end = matcher.end();

            // Only a match covered by exactly one span, and that span a TextViewSpan, is converted.
            // Matches with no spans or with several are left alone.
            final Object[] spans = spannable.getSpans(start, end, Object.class);
            // getSpans counts every span of any type that overlaps the range, including spans set
            // earlier by other plugins.
            if (spans.length == 1) {
                if (spans[0] instanceof TextViewSpan) {
                    // Example: a match at 3..8 gets SubScriptSpan 3..8 and placeholders over 3..4
                    // and 7..8, which cover the two delimiter characters.
                    spannable.setSpan(new SubScriptSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(new PlaceholderSpan(), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(new PlaceholderSpan(), end - 1, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }
}
