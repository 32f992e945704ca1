/*
 * Turns URLs and other pattern matches in rendered text into link spans, and rewrites markdown
 * links before parsing. At configure time a LinkifyProcessor holding this plugin's pattern list is
 * attached to CorePlugin. CorePlugin calls it for each text run the visitor adds; it finds matches
 * with LinkifyCompat and asks the factory registered for Link to build spans over each matched
 * range. processMarkdown runs earlier, on the raw markdown, and only replaces spaces in link
 * destinations.
 */
package app.markdown;

import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;

import androidx.annotation.NonNull;
import androidx.core.text.util.LinkifyCompat;

import app.files.TextPatterns;

import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.MarkwonPlugin;
import io.noties.markwon.MarkwonVisitor;
import io.noties.markwon.RenderProps;
import io.noties.markwon.SpanFactory;
import io.noties.markwon.SpannableBuilder;
import io.noties.markwon.core.CorePlugin;
import io.noties.markwon.core.CoreProps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.commonmark.node.Link;

/**
 * Adds inline automatic links highlighting and click support
 */
public class AutoLinkPlugin extends AbstractMarkwonPlugin {

    /**
     * Patterns given at creation, kept in order. The LinkifyProcessor holds this same list by
     * reference, so both see the same patterns.
     */
    private final List<Pattern> patterns = new ArrayList<>();

    private AutoLinkPlugin(Pattern... patterns) {
        this.patterns.addAll(Arrays.asList(patterns));
    }

    public static AutoLinkPlugin create(Pattern... patterns) {
        return new AutoLinkPlugin(patterns);
    }

    private void registerLinkifyProcessor(CorePlugin config) {
        config.addOnTextAddedListener(new LinkifyProcessor(this.patterns));
    }

    @Override
    public void configure(@NonNull MarkwonPlugin.Registry registry) {

        // Hooks the processor into CorePlugin once the registry can supply that plugin.
        registry.require(CorePlugin.class, this::registerLinkifyProcessor);
    }

    @NonNull
    @Override
    public String processMarkdown(@NonNull String markdown) {

        final Matcher matcher = TextPatterns.MarkdownPattern.LINK.pattern.matcher(markdown);
        final StringBuffer buffer = new StringBuffer();

        // Each LINK match with a non-empty destination is rewritten in place. A match that is
        // skipped is not appended here, so the next appendReplacement or appendTail carries it
        // over unchanged.
        while (matcher.find()) {

            final String text = matcher.group(1);
            String destination = matcher.group(2);

            if (!(destination == null || destination.isEmpty())) {
                // Example: a destination of my file.md becomes my%20file.md, so the parser sees
                // one destination with no spaces in it.
                destination = destination.replace(" ", "%20");
                // Quoting keeps '$' and '\' in the link text and destination literal in the replacement.
                final String quoted = (text == null || text.isEmpty()) ? text : Matcher.quoteReplacement(text);
                matcher.appendReplacement(buffer, "[" + quoted + "](" + Matcher.quoteReplacement(destination) + ")");
            }
        }
        matcher.appendTail(buffer);

        return buffer.toString();
    }

    private static class LinkifyProcessor implements CorePlugin.OnTextAddedListener {

        private final List<Pattern> patterns;

        LinkifyProcessor(List<Pattern> patterns) {
            this.patterns = patterns;
        }

        @Override
        public void onTextAdded(@NonNull MarkwonVisitor visitor, @NonNull String text, int offset) {

            // With no factory for Link nothing can be linked, so all the work below is skipped.
            final SpanFactory spanFactory = visitor.configuration().spansFactory().get(Link.class);
            if (null == spanFactory) {
                return;
            }

            // Linkify works on a copy of this text run alone, so the span positions it finds are
            // relative to the run and are shifted by offset below.
            final SpannableStringBuilder linkedText = new SpannableStringBuilder(text);
            for (Pattern pattern : patterns) {
                // Each pattern adds URLSpans to the copy. With an empty scheme every URL already
                // starts with the prefix, so the matched text is used as the URL unchanged.
                LinkifyCompat.addLinks(linkedText, pattern, "");
            }
            final URLSpan[] spans = linkedText.getSpans(0, linkedText.length(), URLSpan.class);
            if (spans != null && spans.length > 0) {

                final RenderProps node = visitor.renderProps();
                final SpannableBuilder builder = visitor.builder();

                for (URLSpan span : spans) {
                    // One node object is reused for every URL, each given to CoreProps.LINK_DESTINATION just
                    // before the factory builds that URL's span.
                    CoreProps.LINK_DESTINATION.set(node, span.getURL());
                    // Example: a URL at 4..20 in a run added at offset 100 gets its spans at
                    // 104..120 in the shared builder.
                    SpannableBuilder.setSpans(
                            builder,
                            spanFactory.getSpans(visitor.configuration(), node),
                            offset + linkedText.getSpanStart(span),
                            offset + linkedText.getSpanEnd(span)
                    );
                }
            }
        }
    }
}
