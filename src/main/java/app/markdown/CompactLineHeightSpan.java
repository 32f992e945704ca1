package app.markdown;

import android.graphics.Paint;
import android.text.Spanned;
import android.text.style.LineHeightSpan;

import androidx.annotation.NonNull;

import h6.t_2;

/**
 * Line height span that sets the ascent to 0 on lines made of a single newline, so such lines take
 * only their descent.
 */
public class CompactLineHeightSpan implements LineHeightSpan {

    @Override
    public void chooseHeight(CharSequence text, int start, int end,
                             int spanstartv, int v, Paint.FontMetricsInt fm) {
        final Spanned spanned = (Spanned) text;
        final int spanStart = spanned.getSpanStart(this);             // get start
        final CharSequence blockText = text.subSequence(start, end);  // get intersecting text

        final int originalAscent = fm.ascent;
        // Only a line whose text is exactly "\n" is compacted. Any other line keeps its original
        // ascent.
        if (blockText.toString().contains("\n") && blockText.length() == 1) {
            fm.ascent = 0;
        } else
            fm.ascent = originalAscent;
    }

    public static class CompactLineHeightPlugin extends h6.a_2 {

        @NonNull
        public static CompactLineHeightPlugin create() {
            return new CompactLineHeightPlugin();
        }

        private static Object createCompactLineHeightSpan(h6.g_2 renderContext, t_2 node) {
            return new CompactLineHeightSpan();
        }

        private static Object createSpacingSpan(h6.g_2 renderContext, t_2 node) {
            return new k6.g_2(8);
        }

        @Override
        public void e(@NonNull h6.j_2.a_2 builder) {
            // Every ve.t_2 node gets two spans: the compact line height one and a k6.g_2 built
            // with 8.
            builder.c(ve.t_2.class, CompactLineHeightPlugin::createCompactLineHeightSpan);

            builder.c(ve.t_2.class, CompactLineHeightPlugin::createSpacingSpan);
        }
    }

}
