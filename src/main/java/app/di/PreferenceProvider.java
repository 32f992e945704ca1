/*
 * Holds the application and lazily builds two preference stores over it, each under its own fixed
 * name. The first call to a getter creates that store, and every later call on the same provider
 * returns the same instance.
 */
package app.di;

import android.app.Application;

import preferences.PrefStore;

public class PreferenceProvider {

    public final Application application;
    private PrefStore defaultPrefs;
    private PrefStore settingsPrefs;

    public PreferenceProvider(Application application) {
        this.application = application;
    }

    public PrefStore getDefaultPrefs() {
        if (defaultPrefs == null) {
            defaultPrefs = new PrefStore(application, "_default_pref");
        }
        return defaultPrefs;
    }

    public PrefStore getSettingsPrefs() {
        if (settingsPrefs == null) {
            settingsPrefs = new PrefStore(application, "_settings");
        }
        return settingsPrefs;
    }
}
