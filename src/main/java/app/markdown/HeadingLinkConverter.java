/*
 * Rewrites the markdown source before it is parsed, replacing links whose address is a "#"
 * fragment with links built by HeadingPlugin.toHeadingLink. configure declares HeadingPlugin as
 * required, so that plugin is present.
 */
package app.markdown;

import androidx.annotation.NonNull;

import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.MarkwonPlugin;

import java.util.regex.Matcher;

import app.files.StringUtils;
import app.files.TextPatterns;
import logging.Log2;
import app.markdown2.HeadingPlugin;

public class HeadingLinkConverter extends AbstractMarkwonPlugin {
    private HeadingLinkConverter() {
    }

    public static HeadingLinkConverter create() {
        return new HeadingLinkConverter();
    }

    @Override
    public void configure(@NonNull MarkwonPlugin.Registry registry) {
        registry.require(HeadingPlugin.class);
    }

    // Rewrites links whose address starts with "#" into heading links.
    @NonNull
    @Override
    public String processMarkdown(@NonNull String markdown) {
        StringBuffer buffer = new StringBuffer();

        Matcher linkMatcher = TextPatterns.MarkdownPattern.LINK.pattern.matcher(markdown);

        while (linkMatcher.find()) {
            String linkTitle = linkMatcher.group(1);
            String linkAddress = linkMatcher.group(2);
            if (!StringUtils.isAnyEmpty(new String[]{linkTitle, linkAddress})) {
                // An address of just "#" is left alone. For "[Intro](#Setup)", the text "Setup" is
                // passed to toHeadingLink.
                if (linkAddress.length() > 1 && linkAddress.startsWith("#")) {
                    String headingLink = HeadingPlugin.toHeadingLink(linkAddress.substring(1), false);
                    // quoteReplacement keeps any '$' or '\' in the title or address literal, so
                    // they are not read as group references. Matches that are not replaced stay as
                    // they are, because the next appendReplacement or appendTail copies all text
                    // since the last replacement.
                    linkMatcher.appendReplacement(buffer, Matcher.quoteReplacement(String.format("[%s](%s)", linkTitle, headingLink)));
                    Log2.debug("convertLinkToHeadingLink %s -> %s", linkMatcher.group(), headingLink);
                }
            }
        }

        linkMatcher.appendTail(buffer);
        return buffer.toString();
    }
}
