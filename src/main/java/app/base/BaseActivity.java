/*
 * Base activity that builds one ServiceLocator per activity instance from the application's
 * PreferenceProvider and a per-activity AccountHolder. It supplies that locator's services to the
 * superclass hooks for intents, exit guards, permissions, toasts and back navigation. onCreate
 * creates the ThemeManager, caches the settings store and applies the saved colour preferences,
 * and onResume pushes the same four stored values to the theme again. Fragments and dialogs in
 * this package reach the same locator through getComponent.
 */
package app.base;

import android.os.Bundle;

import logging.Log2;
import app.di.AccountHolder;
import app.di.PreferenceProvider;
import app.di.ServiceLocator;
import app.lifecycle.PendingChangesGuard;
import app.permission.PermissionRequestHandler;
import app.prefs.PreferenceMigrator;
import org.eu.thedoc.shelper.zenleren.R;
import app.theme.ThemeManager;
import app.toast.ToastHelper;
import intents.IntentLauncher;
import preferences.PrefStore;
import org.eu.thedoc.shelper.zenleren.common.BaseApplication;

public abstract class BaseActivity extends app.ui.base.BaseActivity {

    protected PrefStore settings;
    public ThemeManager theme;
    private ServiceLocator appComponent;
    private AccountHolder localStore;
    private PreferenceProvider remoteStore;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log2.logDebug("onCreate");
        // The ThemeManager is created here because applySavedSettings and onResume both call into
        // it.
        this.theme = new ThemeManager(this);
        this.settings = getComponent().getSettingsPrefs();
        // set color preferences
        applySavedSettings();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        localStore = null;
        appComponent = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Mode, accent, surface and toolbar are re-read each time the activity returns to the
        // foreground. A missing key falls back to "0", but any stored value must parse as an
        // integer or parseInt throws.
        theme.update(Integer.parseInt(settings.getString(getString(R.string.pref_mode), String.valueOf(0))),
          Integer.parseInt(
            getComponent().getSettingsPrefs().getString(getString(R.string.pref_accent), String.valueOf(0))),
          Integer.parseInt(settings.getString(getString(R.string.pref_surface), String.valueOf(0))),
          Integer.parseInt(settings.getString(getString(R.string.pref_toolbar), String.valueOf(0))));
    }

    private void applySavedSettings() {
        theme.setThemeColor(Integer.parseInt(settings.getString(getString(R.string.pref_mode), String.valueOf(0))));
        // Migration runs after the mode is applied and receives theme.themeColor as read after
        // setThemeColor.
        PreferenceMigrator.migrate(this, getComponent().getSettingsPrefs(), theme.themeColor);

        theme.setSurfaceColor(Integer.parseInt(settings.getString(getString(R.string.pref_surface), String.valueOf(0))));
        theme.setAccentColor(Integer.parseInt(settings.getString(getString(R.string.pref_accent), String.valueOf(0))));
        theme.setToolbarColor(Integer.parseInt(settings.getString(getString(R.string.pref_toolbar), String.valueOf(0))));
        // The font family is always set to 2 here, whatever is stored in the settings.
        theme.setFontFamily(2);
    }

    @Override
    protected boolean shouldConfirmExit() {
        return false;
    }

    @Override
    protected IntentLauncher createResultDispatcher() {
        return getComponent().getIntentLauncher();
    }

    @Override
    protected PendingChangesGuard createNavigationController() {
        return getComponent().getExitGuard();
    }

    @Override
    protected void navigateUp() {
        getComponent().createNavigator().goBack();
    }

    @Override
    protected PermissionRequestHandler createPermissionHandler() {
        return getComponent().getPermissionHandler();
    }

    @Override
    protected ToastHelper createToastHelper() {
        return getComponent().getToastHelper();
    }

    private AccountHolder getLocalStore() {
        if (localStore == null) {
            localStore = new AccountHolder(this);
        }
        return localStore;
    }

    private PreferenceProvider getRemoteStore() {
        if (remoteStore == null) {
            remoteStore = ((BaseApplication) getApplication()).getSettings();
        }
        return remoteStore;
    }

    /**
     * The locator is built on first call and returned unchanged until onDestroy clears it.
     * Building it requires the application to be a BaseApplication, or the cast in getRemoteStore
     * throws.
     */
    public ServiceLocator getComponent() {
        if (appComponent == null) {
            appComponent = new ServiceLocator(getRemoteStore(), getLocalStore());
        }
        return appComponent;
    }


}
