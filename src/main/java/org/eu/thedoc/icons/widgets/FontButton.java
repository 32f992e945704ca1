/*
 * Button that takes the regular icon font as soon as it is built and can switch to the font
 * matching an icon spec's prefix through setFontIcon.
 */
package org.eu.thedoc.icons.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import org.eu.thedoc.icons.utils.TypefaceCache;

public class FontButton extends AppCompatButton {

    public FontButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Falls back to the AppCompat button style attribute, as inflating from a layout would.
        this(context, attrs, androidx.appcompat.R.attr.buttonStyle);
    }

    public FontButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface();
    }

    private void applyTypeface() {
        setTypeface(TypefaceCache.getRegularTypeface(getContext()));
    }

    /**
     * Only the typeface changes here; the button's text stays as it was, so the glyph must be set
     * as text separately.
     */
    public void setFontIcon(String iconCode) {
        setTypeface(TypefaceCache.getTypeface(getContext(), iconCode));
    }
}
