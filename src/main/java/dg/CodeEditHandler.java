/*
 * Markwon editor handler for inline code spans. The editor calls handleMarkdownSpan for each
 * CodeSpan found in the rendered text. The handler then puts a theme-built CodeSpan, taken from
 * the persisted span pool, over the backtick-delimited source text.
 */
package dg;

import android.text.Editable;
import android.text.Spanned;

import androidx.annotation.NonNull;

import io.noties.markwon.Markwon;
import io.noties.markwon.core.MarkwonTheme;
import io.noties.markwon.core.spans.CodeSpan;
import io.noties.markwon.editor.AbstractEditHandler;
import io.noties.markwon.editor.MarkwonEditorUtils;
import io.noties.markwon.editor.PersistedSpans;

/**
 * Styles `inline code` while it is edited, backticks included.
 */
public class CodeEditHandler extends AbstractEditHandler<CodeSpan> {

    private MarkwonTheme theme;

    @Override
    public void init(@NonNull Markwon markwon) {
        // The theme must be set before any span is created, because the factory below reads it
        // when it runs.
        theme = markwon.configuration().theme();
    }

    @Override
    public void configurePersistedSpans(@NonNull PersistedSpans.Builder builder) {
        // The lambda reads theme when a span is built, not at registration, and the editor reuses
        // built spans across edits.
        builder.persistSpan(CodeSpan.class, () -> new CodeSpan(theme));
    }

    @Override
    public void handleMarkdownSpan(@NonNull PersistedSpans persistedSpans, @NonNull Editable editable,
                                   @NonNull String input, @NonNull CodeSpan span, int spanStart, int spanTextLength) {
        // Finds the backtick pair that starts at spanStart. In "a `b` c", spanStart is 2 and the
        // match covers 2 to 5. With no closing backtick the match is null and nothing is styled.
        final MarkwonEditorUtils.Match match = MarkwonEditorUtils.findDelimited(input, spanStart, "`");
        if (match != null) {
            editable.setSpan(persistedSpans.get(CodeSpan.class), match.start(), match.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    @NonNull
    @Override
    public Class<CodeSpan> markdownSpanType() {
        return CodeSpan.class;
    }
}
