/*
 * Covers the opening and closing two-character markers of each MARKDOWN_LINK match in the rendered
 * text with placeholder spans, just before the text is set. Creating the plugin with show set to
 * true turns this off.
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

/**
 * Adds placeholder spans over the markers of markdown links
 */
public class LinkSyntaxHidingPlugin extends AbstractMarkwonPlugin {
    private final boolean hideMarkers;

    private LinkSyntaxHidingPlugin(boolean show) {
        // Stored inverted: show set to true means no spans are added.
        this.hideMarkers = !show;
    }

    private static void applyMarkerSpans(@NonNull Spannable markdown, boolean hide) {
        final String text = markdown.toString();
        final Matcher markdownMatcher = TextPatterns.MarkdownPattern.MARKDOWN_LINK.pattern.matcher(text);

        if (hide) {
            while (markdownMatcher.find()) {

                final int matchStart = markdownMatcher.start();
                final int matchEnd = markdownMatcher.end();

                // Example: a match at 5..20 gets placeholders over 5..7 and 18..20, and the text
                // between them keeps its spans.
                markdown.setSpan(new PlaceholderSpan(), matchStart, matchStart + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                markdown.setSpan(new PlaceholderSpan(), matchEnd - 2, matchEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    public static LinkSyntaxHidingPlugin create(boolean show) {
        return new LinkSyntaxHidingPlugin(show);
    }

    @Override
    public void beforeSetText(@NonNull TextView textView, @NonNull Spanned markdown) {
        applyMarkerSpans((Spannable) markdown, hideMarkers);
    }
}
