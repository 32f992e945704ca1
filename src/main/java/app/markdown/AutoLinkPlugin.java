package app.markdown;

import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;

import androidx.annotation.NonNull;
import androidx.core.text.util.LinkifyCompat;

import app.files.TextPatterns;

import h6.i_2;
import h6.t_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Adds inline automatic links highlighting and click support
 */
public class AutoLinkPlugin extends h6.a_2 {

    /**
     * Patterns are copied into this list. With no patterns the processor adds no links.
     */
    private final List<Pattern> patterns = new ArrayList<>();

    private AutoLinkPlugin(Pattern... patterns) {
        this.patterns.addAll(Arrays.asList(patterns));
    }

    public static AutoLinkPlugin create(Pattern... patterns) {
        return new AutoLinkPlugin(patterns);
    }

    private void registerLinkifyProcessor(i6.a_2 config) {
        // The processor shares this list rather than a copy, and the list is never changed after
        // construction.
        config.o(new LinkifyProcessor(this.patterns));
    }

    @Override
    public void a(@NonNull i_2.b_2 registry) {

        registry.c(i6.a_2.class, this::registerLinkifyProcessor);
    }

    @NonNull
    @Override
    public String c(@NonNull String markdown) {

        final Matcher matcher = TextPatterns.MarkdownPattern.LINK.pattern.matcher(markdown);
        final StringBuffer buffer = new StringBuffer();

        while (matcher.find()) {

            final String text = matcher.group(1);
            String destination = matcher.group(2);

            // A match with a null or empty destination gets no appendReplacement, so the next
            // append copies it unchanged.
            if (!(destination == null || destination.isEmpty())) {
                // Spaces become %20 so the destination stays one token, e.g. "my file.md" becomes
                // "my%20file.md".
                destination = destination.replace(" ", "%20");
                // Quoting keeps '$' and '\' in the link text literal in the replacement.
                final String quoted = (text == null || text.isEmpty()) ? text : Matcher.quoteReplacement(text);
                matcher.appendReplacement(buffer, "[" + quoted + "](" + destination + ")");
            }
        }
        matcher.appendTail(buffer);

        return buffer.toString();
    }

    private static class LinkifyProcessor implements i6.a_2.p_2 {

        private final List<Pattern> patterns;

        LinkifyProcessor(List<Pattern> p) {
            patterns = p;
        }

        @Override
        public void a(@NonNull h6.l_2 visitor, @NonNull String text, int offset) {

            // With no factory for ve.q_2 nothing can be linked, so all the work below is skipped.
            final h6.v_2 spanFactory = visitor.l().e().a(ve.q_2.class);
            if (null == spanFactory) {
                return;
            }

            // Linkify runs on a copy, so its span offsets are relative to text. That is why offset
            // is added: text at 120 with a match at 4..20 becomes 124..140.
            final SpannableStringBuilder linkedText = new SpannableStringBuilder(text);
            for (Pattern pattern : patterns) {
                // The empty scheme leaves each matched string as its URL with nothing prefixed.
                LinkifyCompat.addLinks(linkedText, pattern, "");
            }
            final URLSpan[] spans = linkedText.getSpans(0, linkedText.length(), URLSpan.class);
            if (spans != null && spans.length > 0) {

                final t_2 node = visitor.C();
                final h6.w_2 builder = visitor.builder();

                for (URLSpan span : spans) {
                    // One node object is reused for every URL, each passed to i6.b_2.e.e just
                    // before the factory builds that URL's span.
                    i6.b_2.e.e(node, span.getURL());
                    h6.w_2.f0(
                            builder,
                            spanFactory.a(visitor.l(), node),
                            offset + linkedText.getSpanStart(span),
                            offset + linkedText.getSpanEnd(span)
                    );
                }
            }
        }
    }
}
