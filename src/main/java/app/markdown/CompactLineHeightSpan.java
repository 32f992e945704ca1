/*
 * Tightens list items. A LineHeightSpan zeroes the ascent of any line that holds nothing but a
 * newline, and the nested plugin attaches that span, along with a LastLineSpacingSpan, to every
 * ListItem node. The span does its work during text layout, where Android calls chooseHeight for
 * each line the span covers.
 */
package app.markdown;

import android.graphics.Paint;
import android.text.Spanned;
import android.text.style.LineHeightSpan;

import androidx.annotation.NonNull;

import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.MarkwonSpansFactory;
import io.noties.markwon.RenderProps;
import io.noties.markwon.core.spans.LastLineSpacingSpan;

import org.commonmark.node.ListItem;

public class CompactLineHeightSpan implements LineHeightSpan {

    @Override
    public void chooseHeight(CharSequence text, int start, int end,
                             int spanstartv, int v, Paint.FontMetricsInt fm) {
        final Spanned spanned = (Spanned) text;
        final int spanStart = spanned.getSpanStart(this);             // get start
        final CharSequence blockText = text.subSequence(start, end);  // get intersecting text

        final int originalAscent = fm.ascent;
        // Example: a line whose text is just "\n" gets ascent 0, so it only takes up the space
        // below the baseline. Any other line keeps the ascent it came with.
        if (blockText.toString().contains("\n") && blockText.length() == 1) {
            fm.ascent = 0;
        } else
            fm.ascent = originalAscent;
    }

    public static class CompactLineHeightPlugin extends AbstractMarkwonPlugin {

        @NonNull
        public static CompactLineHeightPlugin create() {
            return new CompactLineHeightPlugin();
        }

        /**
         * Stateless factories: each call makes a fresh span for one node and ignores the
         * configuration and props.
         */
        private static Object createCompactLineHeightSpan(MarkwonConfiguration renderContext, RenderProps node) {
            return new CompactLineHeightSpan();
        }

        private static Object createSpacingSpan(MarkwonConfiguration renderContext, RenderProps node) {
            return new LastLineSpacingSpan(8);
        }

        @Override
        public void configureSpansFactory(@NonNull MarkwonSpansFactory.Builder builder) {
            // Every ListItem node gets two spans: the compact line height one and a
            // LastLineSpacingSpan built with 8.
            builder.prependFactory(ListItem.class, CompactLineHeightPlugin::createCompactLineHeightSpan);

            builder.prependFactory(ListItem.class, CompactLineHeightPlugin::createSpacingSpan);
        }
    }

}
