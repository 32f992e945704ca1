/*
 * Seek bar preference that reads an iconAlias attribute from its XML and sets an icon drawn from
 * it. Both public constructors lead to the four-argument one, which lets the superclass build the
 * preference and only then reads the alias and applies the icon.
 */
package org.eu.thedoc.icons.widgets;

import logging.Log2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.R;
import androidx.preference.SeekBarPreference;

import app.icons.IconSpec;
import app.icons.IconTextDrawable;

public class FontSeekbarPreference extends SeekBarPreference {

    @SuppressLint("RestrictedApi")
    public FontSeekbarPreference(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Takes the AndroidX seek bar preference style attribute directly, with no platform
        // fallback.
        this(context, attrs, R.attr.seekBarPreferenceStyle);
    }

    public FontSeekbarPreference(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FontSeekbarPreference(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readIconAlias(context, attrs);
    }

    private void readIconAlias(@NonNull Context context, @Nullable AttributeSet attrs) {
        // A null attribute set leaves the preference without an icon from this class.
        if (attrs == null) {
            return;
        }

        int noDefaultStyle = 0;

        Resources.Theme theme = context.getTheme();
        // Zero for the default style attribute and resource limits the read to attributes written
        // on the element.
        TypedArray typedArray = theme.obtainStyledAttributes(
                attrs,
                org.eu.thedoc.shelper.zenleren.R.styleable.IconStyleable,
                noDefaultStyle,
                noDefaultStyle);

        // Null if the element has no iconAlias; IconSpec gets the null as well.
        String iconAliasOrNull = typedArray.getString(org.eu.thedoc.shelper.zenleren.R.styleable.IconStyleable_iconAlias);
        // Recycled right after the read; the array may not be touched afterwards.
        typedArray.recycle();


        Log2.info("iconAlias %s", iconAliasOrNull);
        setIcon(new IconTextDrawable(context, new IconSpec(iconAliasOrNull)));
    }
}
