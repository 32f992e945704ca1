/*
 * Makes inline code and fenced code blocks clickable: each such node also gets a
 * ClickableTextSpan, appended after the factories already registered for it. On a click, the span
 * reads back the text it covers from the TextView, trims it, strips matches of
 * HeadingPlugin.HEADING_PATTERN and passes the result to the listener supplied at creation.
 */
package app.markdown;

import android.content.Context;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import logging.Log2;
import app.markdown2.HeadingPlugin;

import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.MarkwonSpansFactory;
import io.noties.markwon.RenderProps;

import org.commonmark.node.Code;
import org.commonmark.node.FencedCodeBlock;

/**
 * Makes links clickable and passes the clicked text to a listener
 */
public class ClickableLinkPlugin extends AbstractMarkwonPlugin {

    private final Context context;
    private final SpanClickListener listener;

    private ClickableLinkPlugin(Context context, SpanClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static ClickableLinkPlugin create(Context context, SpanClickListener listener) {
        return new ClickableLinkPlugin(context, listener);
    }

    /**
     * Both factories ignore their arguments and share one listener, so code blocks and inline code
     * report clicks the same way.
     */
    private Object createCodeBlockSpan(MarkwonConfiguration renderContext, RenderProps node) {
        return new ClickableTextSpan(listener);
    }

    private Object createCodeSpan(MarkwonConfiguration renderContext, RenderProps node) {
        return new ClickableTextSpan(listener);
    }

    @Override
    public void configureSpansFactory(@NonNull MarkwonSpansFactory.Builder builder) {

        builder.appendFactory(FencedCodeBlock.class, this::createCodeBlockSpan);
        builder.appendFactory(Code.class, this::createCodeSpan);
    }

    public interface SpanClickListener {
        void onLinkClicked(String link);
    }

    public static class ClickableTextSpan extends ClickableSpan {

        private final SpanClickListener callback;

        public ClickableTextSpan(SpanClickListener callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(@NonNull View widget) {
            Log2.log("onClick");
            // The span's own start and end in the view's current text mark out the clicked text.
            // This needs the widget to be a TextView that shows Spanned text.
            final Spanned editText = (Spanned) ((TextView) widget).getText();
            // Example: covered text of "  ## notes " trims to "## notes" and, if the heading
            // pattern matches the "## " prefix, ends up as "notes".
            final String link = editText.subSequence(editText.getSpanStart(this), editText.getSpanEnd(this))
                    .toString()
                    .trim()
                    .replaceAll(HeadingPlugin.HEADING_PATTERN.pattern(), "");

            callback.onLinkClicked(link);
        }

        /**
         * Not calling super skips ClickableSpan's default link color and underline.
         */
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // keeps the text style unchanged
        }
    }
}
