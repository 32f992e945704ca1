/*
 * List preference that reads an iconAlias attribute from its XML and sets an icon drawn from it.
 * Each constructor leads to the four-argument one, which calls the superclass first and then reads
 * the alias, so the icon is applied to a fully built preference.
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
import androidx.core.content.res.TypedArrayUtils;
import androidx.preference.ListPreference;
import androidx.preference.R;

import app.icons.IconSpec;
import app.icons.IconTextDrawable;

public class FontListPreference extends ListPreference {


    @SuppressLint("RestrictedApi")
    public FontListPreference(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Defaults to the AndroidX dialog preference style if the theme resolves it, else the
        // platform dialog preference style.
        this(context, attrs, TypedArrayUtils.getAttr(context, R.attr.dialogPreferenceStyle, android.R.attr.dialogPreferenceStyle));
    }

    public FontListPreference(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FontListPreference(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readIconAlias(context, attrs);
    }

    private void readIconAlias(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Without an attribute set there is nothing to read, so no icon is set.
        if (attrs == null) {
            return;
        }

        int noDefaultStyle = 0;

        Resources.Theme theme = context.getTheme();
        // Both style arguments are zero, so iconAlias comes only from the element's own
        // attributes.
        TypedArray typedArray = theme.obtainStyledAttributes(
                attrs,
                org.eu.thedoc.shelper.zenleren.R.styleable.IconStyleable,
                noDefaultStyle,
                noDefaultStyle);

        // Null when iconAlias is not written on the element; IconSpec receives it as is.
        String iconAliasOrNull = typedArray.getString(org.eu.thedoc.shelper.zenleren.R.styleable.IconStyleable_iconAlias);
        // Recycled straight after the single read; the TypedArray may not be used once recycled.
        typedArray.recycle();


        Log2.info("iconAlias %s", iconAliasOrNull);
        setIcon(new IconTextDrawable(context, new IconSpec(iconAliasOrNull)));
    }
}
