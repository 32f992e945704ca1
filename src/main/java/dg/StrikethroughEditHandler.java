/*
 * Markwon editor handler for strikethrough. For each StrikethroughSpan found in the rendered text,
 * it strikes the matching ~~ delimited source text with a pooled span. The span needs no theme, so
 * no init is needed.
 */
package dg;

import android.text.Editable;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;

import androidx.annotation.NonNull;

import io.noties.markwon.editor.AbstractEditHandler;
import io.noties.markwon.editor.MarkwonEditorUtils;
import io.noties.markwon.editor.PersistedSpans;

/**
 * Strikes ~~text~~ through while it is edited, tildes included.
 */
public class StrikethroughEditHandler extends AbstractEditHandler<StrikethroughSpan> {

    @Override
    public void configurePersistedSpans(@NonNull PersistedSpans.Builder builder) {
        // The editor takes instances from this pool and reuses them across edits.
        builder.persistSpan(StrikethroughSpan.class, StrikethroughSpan::new);
    }

    @Override
    public void handleMarkdownSpan(@NonNull PersistedSpans persistedSpans, @NonNull Editable editable,
                                   @NonNull String input, @NonNull StrikethroughSpan span, int spanStart, int spanTextLength) {
        // Finds the ~~ pair that starts at spanStart. In "x ~~y~~", spanStart is 2 and the match
        // covers 2 to 7. With no closing pair the match is null and nothing is struck.
        final MarkwonEditorUtils.Match match = MarkwonEditorUtils.findDelimited(input, spanStart, "~~");
        if (match != null) {
            editable.setSpan(persistedSpans.get(StrikethroughSpan.class), match.start(), match.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    @NonNull
    @Override
    public Class<StrikethroughSpan> markdownSpanType() {
        return StrikethroughSpan.class;
    }
}
