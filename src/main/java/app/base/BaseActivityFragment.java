/*
 * Fragment base that takes its intent launcher, exit guard and toast helper from the hosting
 * BaseActivity's ServiceLocator. It caches the locator until onDestroy.
 */
package app.base;

import app.di.ServiceLocator;
import app.lifecycle.PendingChangesGuard;
import app.toast.ToastHelper;
import app.ui.base.BaseFragment;
import intents.IntentLauncher;

public abstract class BaseActivityFragment extends BaseFragment {

    private ServiceLocator component;

    protected ServiceLocator getComponent() {
        if (component == null) {
            component = ((BaseActivity) requireActivity()).getComponent();
        }
        return component;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the cache makes the next getComponent call resolve the locator again from
        // whatever activity then hosts the fragment.
        this.component = null;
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
    protected ToastHelper createToastHelper() {
        return getComponent().getToastHelper();
    }


}
