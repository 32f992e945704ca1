/*
 * Base preference screen that follows the same pattern as the plain fragment base. onCreate builds
 * the navigation guard and result dispatcher from subclass factories. onStart registers with them,
 * and onStop unregisters and detaches any stored components. Toasts use a helper requested from
 * the factory on each call. Async error messages become error toasts.
 */
package app.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.lifecycle.Lifecycle;
import androidx.preference.PreferenceFragmentCompat;

import logging.Log2;

import app.files.TaskExecutors;
import intents.IntentLauncher;
import app.lifecycle.PendingChangesGuard;
import app.toast.ToastHelper;

import org.eu.thedoc.basemodule.common.AsyncNotifier;
import org.eu.thedoc.basemodule.common.ListenerRegistry;

import java.util.List;
import java.util.concurrent.Executor;

public abstract class BasePreferenceFragment extends PreferenceFragmentCompat
        implements IntentLauncher.ResultListener,
        PendingChangesGuard.ExitListener,
        AsyncNotifier.MessageListener,
        MenuProvider {
    protected final Executor backgroundExecutor = TaskExecutors.getInstance().getIoExecutor();
    protected final Executor mainExecutor = TaskExecutors.getInstance().getMainExecutor();
    private List<ListenerRegistry> connectedComponents;
    protected PendingChangesGuard navigationController;
    protected IntentLauncher resultDispatcher;


    @Override
    public void onCreateMenu(@NonNull Menu menu, MenuInflater menuInflater) {
    }

    @Override
    public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
        return false;
    }

    protected abstract IntentLauncher createResultDispatcher();

    protected abstract PendingChangesGuard createNavigationController();

    protected abstract ToastHelper createToastHelper();

    protected void showToast(String msg, String type) {
        // No toast helper is kept in a field. The factory supplies one each time.
        createToastHelper().showByType(msg, type);
    }

    @SuppressWarnings("unchecked")
    protected void detachComponents() {
        for (ListenerRegistry cmp :
                connectedComponents) {
            cmp.removeListener(this);
        }
    }

    @Override
    public void onMessage(String msg) {
        // Unlike the plain fragment base, empty messages are also logged and shown.
        Log2.error(msg);
        showToast(msg, "err");
    }

    @Override
    public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
    }

    protected void showInfo(String message) {
        // Info messages use the same path as errors, with the type "info".
        showToast(message, "info");
    }

    @Override
    public boolean allowsExit() {
        // Returns true, so this screen does not object to leaving unless a subclass overrides it.
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navigationController = createNavigationController();
        resultDispatcher = createResultDispatcher();
    }


    @Override
    public void onMenuClosed(@NonNull Menu menu) {
        MenuProvider.super.onMenuClosed(menu);
    }



    @Override
    public void onPrepareMenu(@NonNull Menu menu) {
        MenuProvider.super.onPrepareMenu(menu);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registration and removal each call the factories again. For onStop to remove what
        // onStart added, the factories must return the same instances.
        createResultDispatcher().addListener(this);
        createNavigationController().addListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        createResultDispatcher().removeListener(this);
        createNavigationController().removeListener(this);

        // Detaches only when a component list has been stored.
        if (connectedComponents != null) {
            detachComponents();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The menu is active only while the view is resumed and is removed with the view
        // lifecycle.
        requireActivity().addMenuProvider(this, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }
}
