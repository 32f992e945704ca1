/*
 * Checks PreferenceMigrator.migrate for modes 0 and 1. Each mode copies its own saved accent and
 * surface into the current pref_accent and pref_surface keys of the _settings store, and falls
 * back to defaults that differ by mode when nothing is saved.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.eu.thedoc.shelper.zenleren.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import preferences.PrefStore;

@RunWith(RobolectricTestRunner.class)
public class PreferenceMigratorRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final PrefStore store = new PrefStore(context, "_settings");

    /**
     * Reads both current choices as 'accent/surface'. A missing value would show as null.
     */
    private String accentAndSurface() {
        return store.getString(R.string.pref_accent, null) + "/" + store.getString(R.string.pref_surface, null);
    }

    @Test
    public void eachModeBringsBackItsOwnChoicesWithItsOwnDefaults() {
        // On an empty store, mode 1 defaults to surface 1 and mode 0 to surface 0, both with
        // accent 0.
        PreferenceMigrator.migrate(context, store, 1);
        assertEquals("mode 1 starts with surface 1", "0/1", accentAndSurface());
        PreferenceMigrator.migrate(context, store, 0);
        assertEquals("0/0", accentAndSurface());

        // Once each mode has its own saved pair, switching modes brings back that mode's pair
        // instead of the defaults.
        store.putString(context.getString(R.string.pref_accent_mode0), "4");
        store.putString(context.getString(R.string.pref_surface_mode0), "2");
        store.putString(context.getString(R.string.pref_accent_mode1), "7");
        store.putString(context.getString(R.string.pref_surface_mode1), "9");
        PreferenceMigrator.migrate(context, store, 1);
        assertEquals("7/9", accentAndSurface());
        PreferenceMigrator.migrate(context, store, 0);
        assertEquals("4/2", accentAndSurface());

        PreferenceMigrator.migrate(context, store, 2);
        assertEquals("other modes leave the choices alone", "4/2", accentAndSurface());
    }
}
