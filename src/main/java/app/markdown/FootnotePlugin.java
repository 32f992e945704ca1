package app.markdown;

import android.text.Spannable;
import android.text.Spanned;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.regex.Matcher;

import app.files.TextPatterns;
import sf.PlaceholderSpan;

import io.noties.markwon.AbstractMarkwonPlugin;

/**
 * Adds support for footnotes
 */
public class FootnotePlugin extends AbstractMarkwonPlugin {

    private FootnotePlugin() {
    }

    public static FootnotePlugin create() {
        return new FootnotePlugin();
    }

    @NonNull
    @Override
    public String processMarkdown(@NonNull String markdown) {
        final String processedBackLinks = TextPatterns.MarkdownPattern.FOOTNOTE_BACKLINK.pattern
                .matcher(markdown)
                .replaceAll("^$1^:");

        return TextPatterns.MarkdownPattern.FOOTNOTE.pattern
                .matcher(
                        processedBackLinks)
                .replaceAll("<sup>[$1](footnote://^$1^:)</sup>");
    }

    @Override
    public void beforeSetText(@NonNull TextView textView, @NonNull Spanned markdown) {

        final Spannable spannable = (Spannable) markdown;
        final String str = spannable.toString();
        final Matcher matcher = TextPatterns.MarkdownPattern.FOOTNOTE_BACKLINK_ALT.pattern.matcher(str);

        while (matcher.find()) {
            final int start = matcher.start();
            final int end = matcher.end();

            // Example: a match at 10..16 gets placeholders over 10..12 and 14..15; the last
            // character, 15..16, stays uncovered.
            spannable.setSpan(new PlaceholderSpan(), start, start + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new PlaceholderSpan(), end - 2, end - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
