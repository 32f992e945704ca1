/*
 * Rewrites wiki links in raw markdown into standard markdown links before parsing.
 */
package app.markdown;

import androidx.annotation.NonNull;

import java.util.regex.Matcher;

import app.files.StringUtils;
import app.files.TextPatterns;

import io.noties.markwon.AbstractMarkwonPlugin;

/**
 * Converts wiki links to markdown links
 */
public class WikiLinkPlugin extends AbstractMarkwonPlugin {

    private WikiLinkPlugin() {
    }

    public static WikiLinkPlugin create() {
        return new WikiLinkPlugin();
    }

    @NonNull
    @Override
    public String processMarkdown(@NonNull String markdown) {

        final Matcher matcher = TextPatterns.MarkdownPattern.WIKI_LINK.pattern
                .matcher(markdown);

        final StringBuffer buffer = new StringBuffer();
        while (matcher.find()) {

            final String link = matcher.group(1);
            final String text = matcher.group(2);
            // A match missing either the link or the text is skipped, and a later
            // appendReplacement or appendTail carries it over unchanged.
            if (StringUtils.isNullOrEmpty(link) || StringUtils.isNullOrEmpty(text)) {
                continue;
            }
            // Example: link Note and text My note become [My note](Note). Quoting keeps any $ or \
            // in them literal.
            matcher.appendReplacement(buffer, Matcher.quoteReplacement(String.format("[%s](%s)", text, link)));
        }
        matcher.appendTail(buffer);

        return buffer.toString();
    }
}
