/*
 * A Markwon plugin that lays a clickable span over each task list span before the text is set.
 * Spans are numbered in document order, so the index given to the listener is the item's position
 * counted from the top.
 */
package ig;

import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.ext.tasklist.TaskListSpan;

import java.util.Arrays;
import java.util.Comparator;
import java.util.function.BiConsumer;

/**
 * Makes the task list items tappable: a tap ticks or unticks the item and reports its index in
 * the text and its new state.
 */
public class TaskListPlugin extends AbstractMarkwonPlugin {

    private final BiConsumer<Integer, Boolean> listener;

    public TaskListPlugin(BiConsumer<Integer, Boolean> listener) {
        this.listener = listener;
    }

    @Override
    public void beforeSetText(@NonNull TextView textView, @NonNull Spanned markdown) {
        // The markdown must really be a Spannable, or this cast throws ClassCastException.
        final Spannable spannable = (Spannable) markdown;
        final TaskListSpan[] spans = spannable.getSpans(0, spannable.length(), TaskListSpan.class);
        // getSpans gives no order, so the spans are sorted by start; with three items, the top one
        // gets index 0 and the bottom one index 2.
        Arrays.sort(spans, Comparator.comparingInt(spannable::getSpanStart));
        for (int i = 0; i < spans.length; i++) {
            // The clickable span covers the same range as the task span, so a tap anywhere on the
            // item toggles it.
            spannable.setSpan(new ToggleSpan(spans[i], i), spannable.getSpanStart(spans[i]),
                    spannable.getSpanEnd(spans[i]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private class ToggleSpan extends ClickableSpan {
        private final TaskListSpan span;
        private final int index;

        ToggleSpan(TaskListSpan span, int index) {
            this.span = span;
            this.index = index;
        }

        @Override
        public void onClick(@NonNull View widget) {
            // The new state is stored on the task span itself, the invalidate redraws the
            // checkbox, and only after that is the listener told the state it now has.
            span.setDone(!span.isDone());
            widget.invalidate();
            listener.accept(index, span.isDone());
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // the item keeps its text style
        }
    }
}
