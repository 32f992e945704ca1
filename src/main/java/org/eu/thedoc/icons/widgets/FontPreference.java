/*
 * Plain preference that reads an iconAlias attribute from its XML and uses an icon drawn from it.
 * The one- and two-argument constructors supply a null attribute set or a default style, and all
 * of them reach the four-argument one, which runs the superclass constructor before reading the
 * alias and setting the icon.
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
import androidx.preference.Preference;
import androidx.preference.R;

import app.icons.IconSpec;
import app.icons.IconTextDrawable;

public class FontPreference extends Preference {


    public FontPreference(@NonNull Context context) {
        // With a null attribute set, readIconAlias returns at once and the preference has no icon
        // from this class.
        this(context, null);
    }

    @SuppressLint("RestrictedApi")
    public FontPreference(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Resolves the AndroidX preference style when the theme has it, falling back to the
        // platform attribute.
        this(context, attrs, TypedArrayUtils.getAttr(context, R.attr.preferenceStyle, android.R.attr.preferenceStyle));
    }

    public FontPreference(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FontPreference(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readIconAlias(context, attrs);
    }

    private void readIconAlias(@NonNull Context context, @Nullable AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        int noDefaultStyle = 0;

        Resources.Theme theme = context.getTheme();
        // No default style attribute or resource is given, so only attributes on the element
        // itself count.
        TypedArray typedArray = theme.obtainStyledAttributes(
                attrs,
                org.eu.thedoc.shelper.zenleren.R.styleable.IconStyleable,
                noDefaultStyle,
                noDefaultStyle);

        // Absent attribute yields null, which is still wrapped in an IconSpec.
        String iconAliasOrNull = typedArray.getString(org.eu.thedoc.shelper.zenleren.R.styleable.IconStyleable_iconAlias);
        // Returned to the pool as soon as the string is read; further access is not allowed.
        typedArray.recycle();


        Log2.info("iconAlias %s", iconAliasOrNull);
        setIcon(new IconTextDrawable(context, new IconSpec(iconAliasOrNull)));
    }
}
