/*
 * Dialog-fragment base that resolves the ServiceLocator on attach. It prefers the host activity
 * and otherwise asks a parent fragment of one of this package's three base types. The result is
 * cached in a protected field for subclasses and cleared in onDestroy.
 */
package app.base;

import android.content.Context;

import androidx.annotation.NonNull;

import logging.Log2;
import app.di.ServiceLocator;
import app.ui.base.BaseDialogFragment;

public class BaseFragment<LISTENER_CLASS> extends BaseDialogFragment<LISTENER_CLASS> {

    protected ServiceLocator component;

    protected ServiceLocator resolveComponent() {
        if (this.component == null) {
            // The activity is checked first, and a parent fragment is used only when getActivity
            // is null. A parent of any other type, or no host at all, leaves the locator null, and
            // the no-host case logs a warning.
            if (getActivity() != null) {
                Log2.logDebug("getAct");
                component = ((BaseActivity) getActivity()).getComponent();
            } else if (getParentFragment() != null) {
                Log2.logDebug("getFragment");
                if (getParentFragment() instanceof BaseFragment) {
                    component = ((BaseFragment<?>) getParentFragment()).resolveComponent();
                } else if (getParentFragment() instanceof BaseActivityFragment) {
                    component = ((BaseActivityFragment) getParentFragment()).getComponent();
                } else if (getParentFragment() instanceof BaseActivityDialog) {
                    component = ((BaseActivityDialog) getParentFragment()).getComponent();
                }
            } else {
                Log2.logWarning("%s fragment not attached", super.getClass().getSimpleName());
            }
        }
        return this.component;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.component = resolveComponent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.component = null;
    }


}
