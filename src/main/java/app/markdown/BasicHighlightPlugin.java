/*
 * Bolds every match of the BASIC pattern in the final rendered text, adding a StrongEmphasisSpan
 * just before that text is set on the TextView.
 */
package app.markdown;

import android.text.Spannable;
import android.text.Spanned;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.regex.Matcher;

import app.files.TextPatterns;

import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.core.spans.StrongEmphasisSpan;

/**
 * Adds support for highlighted text
 */
public class BasicHighlightPlugin extends AbstractMarkwonPlugin {

    private BasicHighlightPlugin() {
    }

    public static BasicHighlightPlugin create() {
        return new BasicHighlightPlugin();
    }


    @Override
    public void beforeSetText(@NonNull TextView textView, @NonNull Spanned markdown) {
        // The cast assumes the rendered markdown is mutable. Spans are added to it directly, so
        // they are part of the text that is set next.
        final Spannable spannable = (Spannable) markdown;
        final String str = spannable.toString();
        final Matcher matcher = TextPatterns.DailyNoteNameParser.BASIC.pattern.matcher(str);

        while (matcher.find()) {
            final int start = matcher.start();
            final int end = matcher.end();

            // Every BASIC match gets a StrongEmphasisSpan, whatever spans already cover it, unlike the
            // subscript and superscript plugins.
            spannable.setSpan(new StrongEmphasisSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
