package app.markdown;

import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import io.noties.markwon.core.MarkwonTheme;
import io.noties.markwon.image.AsyncDrawable;
import io.noties.markwon.image.AsyncDrawableSpan;
import io.noties.markwon.utils.SpanUtils;

/**
 * Image span that honours the alignment of block images and otherwise draws the replacement text.
 */
public class AlignedImageSpan extends AsyncDrawableSpan {

    /**
     * 2 centres the drawable in the line and 1 places it on the baseline. Any other value, such as
     * the 0 from ImagePlugin, lines its bottom up with the line bottom.
     */
    private final int alignment;
    private boolean applyPaint;
    private MarkwonTheme theme;

    public AlignedImageSpan(@NonNull MarkwonTheme theme, @NonNull AsyncDrawable drawable, int alignment, boolean applyPaint) {
        super(theme, drawable, alignment, applyPaint);

        this.alignment = alignment;
        this.applyPaint = applyPaint;
        this.theme =  theme;
    }

    /**
     * Worked example: top 0, bottom 40, ascent -30, descent 10 gives 0 + 20 - (-10 + 0.5) = 29.5,
     * truncated by the int cast to 29.
     */
    private static float computeBaselineY(int top, int bottom, @NonNull Paint paint) {
        // How we compute Y position:
        // first get target height, then since the drawing is performed TOP to BOTTOM we have
        // line bondaries, top and bottom: get half of that to get the vertical center,
        // then draw half of the text height UP (to avoid device pixels)
        return (int) (top + (bottom - top) / 2 - ((paint.descent() + paint.ascent()) / 2f + .5F));
    }
    
    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {

        int width = (int) (SpanUtils.width(canvas, text) - x);
        getDrawable().initWithKnownDimensions(width, paint.getTextSize());

        final AsyncDrawable drawable = getDrawable();

        if (drawable.hasResult()) {
            // use this height to make sure that we render our drawable above our line break
            int transY = bottom - drawable.getBounds().bottom;
            // Restoring in finally keeps the translation from leaking into later drawing, even if
            // draw throws.
            final int save = canvas.save();


            try {
                // 2 centers the drawable, 1 aligns it to the baseline
                if (2 == alignment) {
                    // Example: a line from 0 to 60 with a drawable 40 high moves it up a further
                    // 10.
                    transY -= (bottom - top - drawable.getBounds().height()) / 2;
                } else if (1 == alignment) {
                    transY -= paint.getFontMetricsInt().descent;
                }

                canvas.translate(x, transY);
                drawable.draw(canvas);
            } finally {
                canvas.restoreToCount(save);
            }
        } else {
            // When the drawable is not drawn, the span's own text is drawn instead, vertically
            // centred in the line.
            final float baselineY = computeBaselineY(top, bottom, paint);

            // apply the configured paint only when requested
            if (applyPaint) {
                theme.applyLinkStyle(paint);
            }

            canvas.drawText(text, start, end, x, baselineY, paint);
        }

    }

}
