package app.prefs;

import android.content.Context;

import app.resources3.StyleIds;

import preferences.PrefStore;

public class PreferenceMigrator
{

    /**
     * Only versions 0 and 1 are migrated; any other version leaves the store untouched.
     */
    public static void migrate(final Context context, final PrefStore mPreferences, int version)
    {
        if (version == 0)
        {
            migrateFromZero(context, mPreferences);
        } else if (version == 1)
        {
            migrateFromOne(context, mPreferences);
        }

    }

    private static void migrateFromOne(final Context context, PrefStore mPreferences)
    {
        // Both versions copy into the same style6 and style8 keys, and the old keys are left in
        // place.
        String itLastPospo = mPreferences.getString(context.getString(StyleIds.style10), String.valueOf(0));
        // Version 1 defaults the unseen value to "1", while version 0 defaults it to "0".
        String itLastUnseenPospo = mPreferences.getString(context.getString(StyleIds.style11), "1");
        mPreferences.putString(context.getString(StyleIds.style6), itLastPospo);
        mPreferences.putString(context.getString(StyleIds.style8), itLastUnseenPospo);
    }

    private static void migrateFromZero(final Context context, final PrefStore mPreferences)
    {
        String itLastPospo = mPreferences.getString(context.getString(StyleIds.style12), String.valueOf(0));
        String itLastUnseenPospo = mPreferences.getString(context.getString(StyleIds.style13), String.valueOf(0));
        mPreferences.putString(context.getString(StyleIds.style6), itLastPospo);
        mPreferences.putString(context.getString(StyleIds.style8), itLastUnseenPospo);
    }


}
