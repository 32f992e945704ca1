/*
 * Markwon editor handler for links. For each LinkSpan found in the rendered text, it covers the
 * matching source characters with a paint-only span that takes the theme's link style.
 */
package dg;

import android.text.Editable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;

import androidx.annotation.NonNull;

import io.noties.markwon.Markwon;
import io.noties.markwon.core.MarkwonTheme;
import io.noties.markwon.core.spans.LinkSpan;
import io.noties.markwon.editor.AbstractEditHandler;
import io.noties.markwon.editor.PersistedSpans;

/**
 * Gives the text of a [text](link) or an autolink the link style while it is edited.
 */
public class LinkEditHandler extends AbstractEditHandler<LinkSpan> {

    private MarkwonTheme theme;

    @Override
    public void init(@NonNull Markwon markwon) {
        theme = markwon.configuration().theme();
    }

    @Override
    public void configurePersistedSpans(@NonNull PersistedSpans.Builder builder) {
        // Registers LinkStyleSpan, not LinkSpan, so the editor applies only the link's look. The
        // factory reads theme when a span is built.
        builder.persistSpan(LinkStyleSpan.class, () -> new LinkStyleSpan(theme));
    }

    @Override
    public void handleMarkdownSpan(@NonNull PersistedSpans persistedSpans, @NonNull Editable editable,
                                   @NonNull String input, @NonNull LinkSpan span, int spanStart, int spanTextLength) {
        // a markdown link starts with its bracket, an autolink with its text
        final int start = input.charAt(spanStart) == '[' ? spanStart + 1 : spanStart;
        // In "see [docs](u)", spanStart is 4, start becomes 5, and with spanTextLength 4 the style
        // covers 5 to 9, "docs". The brackets and address stay plain.
        editable.setSpan(persistedSpans.get(LinkStyleSpan.class), start, start + spanTextLength,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @NonNull
    @Override
    public Class<LinkSpan> markdownSpanType() {
        return LinkSpan.class;
    }

    /**
     * Only changes the paint through the theme's link style. It holds no address and handles no
     * clicks.
     */
    static class LinkStyleSpan extends CharacterStyle {
        private final MarkwonTheme theme;

        LinkStyleSpan(MarkwonTheme theme) {
            this.theme = theme;
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            theme.applyLinkStyle(tp);
        }
    }
}
