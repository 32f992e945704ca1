/*
 * Checkbox preference that reads an iconAlias attribute from its XML and shows an icon drawn from
 * that alias. Every constructor ends in the four-argument one, which lets the superclass finish
 * building the preference before the alias is read and set as the icon.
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
import androidx.preference.CheckBoxPreference;
import androidx.preference.R;

import app.icons.IconSpec;
import app.icons.IconTextDrawable;

public class FontCheckboxPreference extends CheckBoxPreference {


    public FontCheckboxPreference(@NonNull Context context) {
        this(context, null);
    }

    @SuppressLint("RestrictedApi")
    public FontCheckboxPreference(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Uses the AndroidX checkbox preference style when the theme defines it, otherwise the
        // platform one.
        this(context, attrs, TypedArrayUtils.getAttr(context, R.attr.checkBoxPreferenceStyle, android.R.attr.checkBoxPreferenceStyle));
    }

    public FontCheckboxPreference(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FontCheckboxPreference(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readIconAlias(context, attrs);
    }

    private void readIconAlias(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Instances made in code with no attribute set get no icon.
        if (attrs == null) {
            return;
        }

        int noDefaultStyle = 0;

        Resources.Theme theme = context.getTheme();
        // Zero for both style arguments means only attributes written on the element itself are
        // read; no theme or style can supply iconAlias.
        TypedArray typedArray = theme.obtainStyledAttributes(
                attrs,
                org.eu.thedoc.shelper.zenleren.R.styleable.IconStyleable,
                noDefaultStyle,
                noDefaultStyle);

        // Null when the attribute is absent; it is still handed to IconSpec.
        String iconAliasOrNull = typedArray.getString(org.eu.thedoc.shelper.zenleren.R.styleable.IconStyleable_iconAlias);
        // The string is already copied out, so the array can be recycled before the icon is built;
        // it must not be read after this.
        typedArray.recycle();


        Log2.info("iconAlias %s", iconAliasOrNull);
        setIcon(new IconTextDrawable(context, new IconSpec(iconAliasOrNull)));
    }
}
