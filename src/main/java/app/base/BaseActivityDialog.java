/*
 * Preference-fragment base that takes its intent launcher, exit guard and toast helper from the
 * hosting BaseActivity's ServiceLocator, which it fetches lazily and caches in a field.
 */
package app.base;

import app.di.ServiceLocator;
import app.lifecycle.PendingChangesGuard;
import app.toast.ToastHelper;
import app.ui.base.BasePreferenceFragment;
import intents.IntentLauncher;

public abstract class BaseActivityDialog extends BasePreferenceFragment {

    private ServiceLocator component;


    @Override
    protected IntentLauncher createResultDispatcher() {
        return getComponent().getIntentLauncher();
    }

    @Override
    protected PendingChangesGuard createNavigationController() {
        return getComponent().getExitGuard();
    }


    @Override
    protected ToastHelper createToastHelper() {
        return getComponent().getToastHelper();
    }

    protected ServiceLocator getComponent() {
        if (component == null) {
            // The host must be a BaseActivity or the cast throws, and requireActivity throws if
            // the fragment is not attached.
            component = ((BaseActivity) requireActivity()).getComponent();
        }
        return component;
    }


}
