/*
 * Turns SUPERSCRIPT matches in the rendered text into superscript, just before the text is set.
 * Each qualifying match gets a SuperScriptSpan over its whole range and placeholder spans over its
 * first and last characters.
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
import io.noties.markwon.html.span.SuperScriptSpan;

/**
 * Adds super-scripted text support
 */
public class SuperscriptPlugin extends AbstractMarkwonPlugin {

    private SuperscriptPlugin() {
    }

    public static SuperscriptPlugin create() {
        return new SuperscriptPlugin();
    }

    @Override
    public void beforeSetText(@NonNull TextView textView, @NonNull Spanned markdown) {
        final Spannable spannable = (Spannable) markdown;
        final String str = spannable.toString();
        final Matcher matcher = TextPatterns.MarkdownPattern.SUPERSCRIPT.pattern.matcher(str);

        while (matcher.find()) {
            final int start = matcher.start();
            final int end = matcher.end();

            // A match is converted only when a single span covers it and that span is a TextViewSpan.
            // Unstyled or multiply styled matches stay untouched.
            final Object[] spans = spannable.getSpans(start, end, Object.class);
            // The count covers spans of every type that overlap the match, including any that
            // other plugins added before this one ran.
            if (spans.length == 1) {
                if (spans[0] instanceof TextViewSpan) {
                    // Example: a match at 12..17 gets SuperScriptSpan 12..17 and placeholders over
                    // 12..13 and 16..17, the two delimiter characters.
                    spannable.setSpan(new SuperScriptSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(new PlaceholderSpan(), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(new PlaceholderSpan(), end - 1, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }
}
