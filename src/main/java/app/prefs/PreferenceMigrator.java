/*
 * Copies the accent and surface colour strings stored under a version-specific pair of keys into
 * the current pref_accent and pref_surface keys. The stored version number picks which pair is
 * read.
 */
package app.prefs;

import android.content.Context;

import org.eu.thedoc.shelper.zenleren.R;

import preferences.PrefStore;

public class PreferenceMigrator
{

    /**
     * Any version other than 0 or 1 leaves the preferences untouched.
     */
    public static void migrate(final Context context, final PrefStore preferences, int version)
    {
        if (version == 0)
        {
            migrateFromZero(context, preferences);
        } else if (version == 1)
        {
            migrateFromOne(context, preferences);
        }

    }

    private static void migrateFromOne(final Context context, PrefStore preferences)
    {
        // Both versions copy into the same pref_accent and pref_surface keys, and the old keys are
        // left in place.
        String accentColor = preferences.getString(context.getString(R.string.pref_accent_mode1), String.valueOf(0));
        // Version 1 defaults the surface value to "1", while version 0 defaults it to "0".
        String surfaceColor = preferences.getString(context.getString(R.string.pref_surface_mode1), "1");
        preferences.putString(context.getString(R.string.pref_accent), accentColor);
        preferences.putString(context.getString(R.string.pref_surface), surfaceColor);
    }

    private static void migrateFromZero(final Context context, final PrefStore preferences)
    {
        // A missing version-0 key yields the string "0", and that is the value written into the
        // current key.
        String accentColor = preferences.getString(context.getString(R.string.pref_accent_mode0), String.valueOf(0));
        String surfaceColor = preferences.getString(context.getString(R.string.pref_surface_mode0), String.valueOf(0));
        preferences.putString(context.getString(R.string.pref_accent), accentColor);
        preferences.putString(context.getString(R.string.pref_surface), surfaceColor);
    }


}
