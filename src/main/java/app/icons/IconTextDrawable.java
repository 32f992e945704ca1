/*
 * Draws a single icon as text. Setup looks up a typeface and a code string by the IconSpec name,
 * sets the text size to 24dp, and builds a StaticLayout whose measured size fills the bounds that
 * the intrinsic getters report. Setters that change size, typeface or text rebuild the layout and
 * invalidate the drawable. Each draw paints with the theme colour at the drawable's bounds and
 * then restores the canvas.
 */
package app.icons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import org.eu.thedoc.icons.utils.IconUtils;
import org.eu.thedoc.icons.utils.TypefaceCache;

import app.files.AndroidUtils;
import app.files.DimensUtils;

public class IconTextDrawable extends Drawable {

    private TextPaint textPaint;
    private Rect bounds;
    private Context context;

    private Resources resources;
    private CharSequence text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    private StaticLayout staticLayout;
    private IconSpec iconSpec;
    private Path path;
    private int alpha = 255;


    public IconTextDrawable(Context context, IconSpec iconSpec) {
        setup(context, iconSpec);
    }


    /**
     * Size and typeface are set before the text, so their rebuilds lay out the empty initial text.
     * setText then builds the real layout with both in place, and a null code becomes empty text.
     */
    @SuppressLint("ResourceType")
    private void setup(final Context context,
                       final IconSpec iconSpec) {
        this.context = context;
        this.resources = context.getResources();
        bounds = new Rect();
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.density = resources.getDisplayMetrics().density;
        textPaint.setDither(true);

        this.iconSpec = iconSpec;

        setTextSizePx(DimensUtils.dpToPx(context, 24));
        setTypeface(TypefaceCache.getTypeface(this.context, iconSpec.iconName));

        setText(IconUtils.loadIconCodes(this.context).get(iconSpec.iconName));
    }

    /**
     * The layout width is the measured text width rounded up, so the glyph stays on one line: a
     * measured 23.4px gives a 24px-wide layout.
     */
    private void updateLayout() {
        final double desired;
        if (path != null) {
            staticLayout = null;
            bounds.setEmpty();
        } else {
            desired = Math.ceil(Layout.getDesiredWidth(text, textPaint));
            staticLayout = new StaticLayout(text, textPaint, (int) desired,
                    alignment, 1.0f, 0.0f, false);
            bounds.set(0, 0, staticLayout.getWidth(), staticLayout.getHeight());
        }
        invalidateSelf();
    }


    /**
     * The layout is rebuilt only when the size actually changes.
     */
    private void setTextSizePx(float size) {
        if (size != textPaint.getTextSize()) {
            textPaint.setTextSize(size);
            updateLayout();
        }
    }

    /**
     * The paint alpha is the colour's alpha scaled by the drawable alpha: drawable alpha 128 with
     * colour alpha 255 gives 128, and with colour alpha 128 it gives 64.
     */
    private void setTextColor(int color) {
        textPaint.setColor(color);
        // The alpha set on the drawable scales the colour's own.
        textPaint.setAlpha(Color.alpha(color) * alpha / 255);
    }

    public void setText(CharSequence text) {
        this.text = text != null ? text : "";
        updateLayout();
    }

    /**
     * The colour is reapplied on every draw, so the stored alpha takes effect each time, and
     * restoreToCount returns the caller's canvas to its earlier state.
     */
    @Override
    public void draw(Canvas canvas) {
        setTextColor(AndroidUtils.getThemeColor(context));
        final Rect bounds = getBounds();

        int save = canvas.save();

        canvas.translate(bounds.left, bounds.top);
        if (path == null) {
            staticLayout.draw(canvas);
        } else {
            canvas.drawTextOnPath(text.toString(), path, 0, 0, textPaint);
        }

        canvas.restoreToCount(save);
    }

    public void setTypeface(Typeface typeface) {
        if (textPaint.getTypeface() != typeface) {
            textPaint.setTypeface(typeface);
            updateLayout();
        }
    }

    /**
     * Returns -1, meaning no intrinsic size, while bounds is empty. onBoundsChange overwrites
     * bounds, so after setBounds this reports the assigned size until the next layout rebuild.
     */
    @Override
    public int getIntrinsicHeight() {
        return bounds.isEmpty() ? -1
                : bounds.bottom - bounds.top;
    }

    @Override
    public int getIntrinsicWidth() {
        return bounds.isEmpty() ? -1
                : bounds.right - bounds.left;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(final Rect bounds) {
        this.bounds.set(bounds);
    }

    @Override
    public void setAlpha(final int alpha) {
        this.alpha = alpha;
        if (textPaint.getAlpha() != alpha) {
            textPaint.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(final ColorFilter cf) {
        if (textPaint.getColorFilter() != cf) {
            textPaint.setColorFilter(cf);
        }
    }
}
