/*
 * Chooses a font asset from an icon spec's prefix and loads each asset's Typeface once, keeping it
 * in a static table keyed by asset name so later lookups for any widget reuse the same object.
 */
package org.eu.thedoc.icons.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

import logging.Log2;

public class TypefaceCache {

    private static final Hashtable<String, android.graphics.Typeface> cache = new Hashtable<>();

    public static Typeface getTypeface(Context c, String iconSpec) {
        // The icon's prefix picks the font file; the regular font is the fallback.
        final String fontName = iconSpec.startsWith("fab ") ? "fa-brands-400.ttf" : iconSpec.startsWith("far ") ? "fa-regular-400.ttf" : iconSpec.startsWith("miro ") ? "material-round.otf" : "fa-regular-400.ttf";

        return loadTypeface(c, fontName);
    }

    /**
     * The asset name is passed as the spec; it starts with none of the three prefixes, so the
     * fallback regular font is picked.
     */
    public static Typeface getRegularTypeface(Context c) {
        return getTypeface(c, "fa-regular-400.ttf");
    }

    private static Typeface loadTypeface(Context c, String assetName) {
        Typeface typeface = TypefaceCache.cache.get(assetName);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(c.getAssets(), assetName);
            } catch (Exception e) {
                Log2.error(e);
                // A failed load returns null and caches nothing, so the next request for that
                // asset tries again.
                return null;
            }

            TypefaceCache.cache.put(assetName, typeface);
        }

        return typeface;
    }
}
