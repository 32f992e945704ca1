/*
 * Draws a spoiler as one solid color that hides its text. Each tap toggles it to a faint
 * background tint with the text readable.
 */
package app.spoiler;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import io.noties.markwon.utils.ColorUtils;

public class SpoilerClickableSpan extends ClickableSpan {
    private final String color;
    boolean mShow;

    public SpoilerClickableSpan(String color) {
        this.mShow = false;
        this.color = color;
    }

    @Override
    public void onClick(@NonNull View widget) {
        mShow = !mShow;
        // to ensure span colors are updated
        widget.postInvalidateOnAnimation();
    }


    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        if (!mShow) {

            // An empty color means black. Any other value goes through Color.parseColor, which
            // throws IllegalArgumentException on an unknown format.
            ds.bgColor = color.isEmpty() ? Color.BLACK : Color.parseColor(color);
            ds.setColor(color.isEmpty() ? Color.BLACK : Color.parseColor(color));

        } else {

            ds.bgColor = ColorUtils.applyAlpha(color.isEmpty() ? Color.BLACK : Color.parseColor(color), 25);

        }
    }
}
