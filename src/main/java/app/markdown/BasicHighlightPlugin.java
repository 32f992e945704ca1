package app.markdown;

import android.text.Spannable;
import android.text.Spanned;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.regex.Matcher;

import app.files.TextPatterns;

/**
 * Adds support for highlighted text
 */
public class BasicHighlightPlugin extends h6.a_2 {

    private BasicHighlightPlugin() {
    }

    public static BasicHighlightPlugin create() {
        return new BasicHighlightPlugin();
    }


    @Override
    public void k(@NonNull TextView textView, @NonNull Spanned markdown) {
        // Requires a Spannable, otherwise the cast throws.
        final Spannable spannable = (Spannable) markdown;
        final String str = spannable.toString();
        final Matcher matcher = TextPatterns.DailyNoteNameParser.BASIC.pattern.matcher(str);

        while (matcher.find()) {
            final int start = matcher.start();
            final int end = matcher.end();

            // Every BASIC match gets a k6.j_2 span, whatever spans already cover it, unlike the
            // subscript and superscript plugins.
            spannable.setSpan(new k6.j_2(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
