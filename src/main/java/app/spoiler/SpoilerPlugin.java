/*
 * Turns spoiler markup in Markwon-rendered text into tappable hidden spans. Before parsing, it
 * escapes the opening marker so the parser keeps it as plain text. Before the text is set, it
 * finds each spoiler, covers it with a SpoilerClickableSpan in the plugin's color and hides both
 * two-character markers with placeholder spans.
 */
package app.spoiler;

import android.text.Spannable;
import android.text.Spanned;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.regex.Matcher;

import app.files.TextPatterns;

import io.noties.markwon.AbstractMarkwonPlugin;

import sf.PlaceholderSpan;

public class SpoilerPlugin extends AbstractMarkwonPlugin {
    private final String color;
    private SpoilerPlugin(final String color) {
        this.color = color;
    }

    public static SpoilerPlugin create(final String color) {
        return new SpoilerPlugin(color);
    }

    @Override
    @NonNull
    public String processMarkdown(@NonNull String markdown) {
        // A leading '>' would start a blockquote. The entity renders back as '>', so the marker
        // survives into the rendered text where the pattern can find it.
        return markdown.replaceAll(">!", "&gt;!");
    }

    @Override
    public void beforeSetText(@NonNull final TextView tv, @NonNull final Spanned spanned) {
        // The rendered text must be a Spannable, or this cast throws ClassCastException.
        Spannable spannable = ((Spannable) spanned);
        String source = spannable.toString();

        Matcher matcher = TextPatterns.MarkdownPattern.SPOILER.pattern.matcher(source);

        while (matcher.find()) {
            int start = matcher.start();
            // Each match gets its own span, so every spoiler toggles on its own. A match shorter
            // than four characters would make the two marker ranges overlap.
            int end = matcher.end();

            // Full range inkl. markers
            spannable.setSpan(
                    new SpoilerClickableSpan(color),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            // ">!" am Anfang ausblenden
            spannable.setSpan(
                    new PlaceholderSpan(),
                    start,
                    start + 2,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            // "!<" am Ende ausblenden
            spannable.setSpan(
                    new PlaceholderSpan(),
                    end - 2,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }
    }
}
