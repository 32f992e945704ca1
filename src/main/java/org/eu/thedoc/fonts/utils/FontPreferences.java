/*
 * Remembers a chosen font's name and local path under a caller-given prefix in the private
 * "_fonts.prefs" file. For example, prefix "editor" uses the keys "editor-font-name" and
 * "editor-font-path".
 */
package org.eu.thedoc.fonts.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class FontPreferences {

    private final SharedPreferences preferences;

    public String getFontName(String prefix) {
        // Returns "" when nothing was saved for this prefix.
        return preferences.getString(String.format("%s-%s", prefix, "font-name"), "");
    }

    public String getFontPath(String prefix) {
        return preferences.getString(String.format("%s-%s", prefix, "font-path"), "");
    }

    public void saveFont(String prefix, String fontName, String localPath) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(String.format("%s-%s", prefix, "font-name"), fontName);
        editor.putString(String.format("%s-%s", prefix, "font-path"), localPath);
        // Both keys go through one editor, so they are committed together. apply updates memory at
        // once and writes to disk in the background.
        editor.apply();
    }

    public FontPreferences(Context context) {
        this.preferences = context.getSharedPreferences("_fonts.prefs", Context.MODE_PRIVATE);
    }
}
