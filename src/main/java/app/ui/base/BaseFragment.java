/*
 * Base fragment that builds its navigation guard, result dispatcher and toast helper from subclass
 * factories in onCreate. In onStart it registers itself with the dispatcher and the guard, and in
 * onStop it removes itself from both and detaches any components attached through
 * attachComponents. Callbacks therefore arrive only while the fragment is started. Menu items come
 * through MenuProvider, bound to the view lifecycle. Going back is handed to the host activity's
 * refresh.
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
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import logging.Log2;

import app.files.TaskExecutors;
import intents.IntentLauncher;
import app.lifecycle.PendingChangesGuard;
import app.lifecycle.Refreshable;
import app.toast.ToastHelper;

import org.eu.thedoc.basemodule.common.AsyncNotifier;
import org.eu.thedoc.basemodule.common.ListenerRegistry;

import java.util.List;
import java.util.concurrent.Executor;

public abstract class BaseFragment extends Fragment implements IntentLauncher.ResultListener,
        PendingChangesGuard.ExitListener,
        AsyncNotifier.MessageListener, MenuProvider {
    protected final Executor mainExecutor = TaskExecutors.getInstance().getMainExecutor();
    protected final Executor backgroundExecutor = TaskExecutors.getInstance().getIoExecutor();
    private List<ListenerRegistry> connectedComponents;
    protected PendingChangesGuard navigationController;
    protected IntentLauncher resultDispatcher;
    protected ToastHelper toastHelper;

    /**
     * The host activity must implement Refreshable. BaseActivity does, and turns refresh into a
     * back press.
     */
    protected void navigateBack() {
        ((Refreshable) getActivity()).refresh();
    }

    @Override
    public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
    }

    @Override
    public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
        return false;
    }

    @SuppressWarnings("unchecked")
    protected void attachComponents(@NonNull List<ListenerRegistry> components) {
        // Each call replaces the stored list, so onStop detaches only the most recently attached
        // components.
        connectedComponents = components;
        for (ListenerRegistry cmp :
                components) {
            cmp.addListener(this);
        }
    }

    protected abstract PendingChangesGuard createNavigationController();

    protected abstract IntentLauncher createResultDispatcher();

    protected abstract ToastHelper createToastHelper();

    protected void showToast(String msg, String type) {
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
        // Empty messages are ignored, so nothing is logged or shown for them.
        if (!msg.isEmpty()) {
            Log2.error(msg);
            showToast(msg, "err");
        }

    }

    @Override
    public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
        Log2.info("onActivityResultHelperSuccess .reqCode %s .resultCode %s", requestCode, resultCode);
    }

    protected void showInfo(String message) {
        createToastHelper().showInfo(message);
    }

    @Override
    public boolean allowsExit() {
        // Returns true, so this fragment does not object to leaving. Subclasses with unsaved state
        // override it.
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log2.debug("> onCreate: %s", super.getClass().getSimpleName());
        // These fields are created here, before onStart and onStop use them.
        navigationController = createNavigationController();
        resultDispatcher = createResultDispatcher();
        toastHelper = createToastHelper();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log2.debug("> onDestroy: %s", super.getClass().getSimpleName());
    }

    @Override
    public void onMenuClosed(@NonNull Menu menu) {
        MenuProvider.super.onMenuClosed(menu);
    }

    @Override
    public void onPause() {
        super.onPause();
        // getActivity is dereferenced for logging, so this relies on the fragment being attached.
        Log2.debug("> onPause: %s in %s ", super.getClass().getSimpleName(), getActivity().getClass().getSimpleName());
    }

    @Override
    public void onPrepareMenu(@NonNull Menu menu) {
        MenuProvider.super.onPrepareMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log2.debug("> onResume: %s in %s", super.getClass().getSimpleName(), getActivity().getClass().getSimpleName());
    }

    @Override
    public void onStart() {
        super.onStart();
        Log2.debug("> onStart: %s in %s", super.getClass().getSimpleName(), getActivity().getClass().getSimpleName());
        // Paired with the removals in onStop, so listeners are added and removed once per
        // start/stop cycle.
        resultDispatcher.addListener(this);
        navigationController.addListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log2.debug("> onStop: %s in %s", super.getClass().getSimpleName(), getActivity().getClass().getSimpleName());
        navigationController.removeListener(this);
        resultDispatcher.removeListener(this);

        // The list is null until attachComponents is called.
        if (connectedComponents != null) {
            detachComponents();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tied to the view lifecycle owner and the RESUMED state: the menu shows only while
        // resumed and is removed when the view is destroyed.
        requireActivity().addMenuProvider(this, getViewLifecycleOwner(), Lifecycle.State.RESUMED);

    }
}
