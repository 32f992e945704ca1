package app.markdown2;

import android.text.Spannable;
import android.text.Spanned;
import android.widget.TextView;

import androidx.annotation.NonNull;

import logging.Log2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sf.PlaceholderSpan;

import com.vdurmont.emoji.EmojiParser;

import io.noties.markwon.AbstractMarkwonPlugin;


public class HeadingPlugin extends AbstractMarkwonPlugin {

    public static final Pattern HEADING_PATTERN = Pattern.compile(String.format("(%1$s)(.+?)(%1$s)",
            "%HEADING%"));

    private HeadingPlugin() {

    }

    /**
     * Example: "Hello World." is trimmed, space and dot become dashes giving "Hello-World-", the
     * filter keeps it, and lowercasing yields "hello-world-". The double-dash pass runs once, so
     * "---" becomes "--".
     */
    @NonNull
    public static String slugify(@NonNull String input) {
        return EmojiParser.removeAllEmojis(input).trim()
                .replaceAll("[ .]", "-")
                .replaceAll("[^\\w\\-\\p{L}\\.]", "")
                .replaceAll("--", "-")
                .toLowerCase();
    }

    @NonNull
    public static String toHeadingLink(@NonNull String content, boolean full) {

        return full ? String.format("%s://%s",
                "heading",
                content.substring(content.indexOf("%HEADING%"))) :
                String.format("%1$s://%2$s%3$s%2$s",
                        "heading",
                        "%HEADING%", content);
    }

    public static HeadingPlugin create() {
        return new HeadingPlugin();
    }


    @NonNull
    @Override
    public String processMarkdown(@NonNull String markdown) {
        StringBuffer sb = new StringBuffer();
        Matcher m = app.files.TextPatterns.MarkdownPattern.HEADING.pattern.matcher(markdown);
        while (m.find()) {
            String hashes = m.group(2);
            String content = m.group(3);
            // Content and slug go through quoteReplacement because appendReplacement treats dollar
            // signs and backslashes as group references and escapes.
            String replacement = String.format("%1$s %2$s %3$s%4$s%3$s ",
                    hashes,
                    Matcher.quoteReplacement(content),
                    "%HEADING%",
                    Matcher.quoteReplacement(slugify(content))
            );
            m.appendReplacement(sb, replacement);

            Log2.debug("heading %s -> %s", m.group(), replacement);
        }
        m.appendTail(sb);
        return sb.toString();
    }

    @Override
    public void beforeSetText(@NonNull TextView textView,
                  @NonNull Spanned markdown) {
        // Assumes the rendered text is Spannable; any other Spanned throws ClassCastException.
        Spannable spannable = (Spannable) markdown;
        String text = spannable.toString();

        // The lazy group pairs each opening marker with the nearest closing one, so each heading's
        // marker gets its own span.
        Matcher m = HEADING_PATTERN.matcher(text);
        while (m.find()) {
            spannable.setSpan(new PlaceholderSpan(),
                    m.start(),
                    m.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            Log2.debug("hide-heading-placeholder %s",
                    m.group());
        }
    }

}
