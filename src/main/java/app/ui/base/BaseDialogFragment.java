/*
 * Base dialog fragment that connects itself to its host when attached. It casts the parent
 * fragment (when nested) or the activity to the generic listener type, registers with the shared
 * IntentLauncher for activity results, and creates a toast helper. The registration with the
 * launcher is removed in onDestroy. It also provides keyboard helpers for dialogs with text input.
 */
package app.ui.base;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import logging.Log2;

import intents.IntentLauncher;
import app.toast.ToastHelper;

import org.eu.thedoc.basemodule.common.AsyncNotifier;

import java.util.concurrent.Executor;

import app.files.TaskExecutors;

public class BaseDialogFragment<LISTENER_CLASS> extends AppCompatDialogFragment implements IntentLauncher.ResultListener,
        AsyncNotifier.MessageListener {
    protected final Executor mainExecutor = TaskExecutors.getInstance().getMainExecutor();
    protected final Executor backgroundExecutor = TaskExecutors.getInstance().getIoExecutor();
    private ToastHelper toastHelper;
    protected LISTENER_CLASS listener;
    protected IntentLauncher resultDispatcher;


    @Override
    public void onMessage(String msg) {
        Log2.error(msg);
        showToast(msg, "err");
    }

    /**
     * Does nothing by default. Subclasses override it to react to results the launcher forwards.
     */
    @Override
    public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {

    }

    protected void showInfo(String message) {
        showToast(message, "info");
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // A nested dialog reports to its parent fragment. Otherwise it reports to the
            // activity.
            if (getParentFragment() == null) {
                listener = (LISTENER_CLASS) requireActivity();
            } else {
                listener = (LISTENER_CLASS) requireParentFragment();
            }
            resultDispatcher = IntentLauncher.getInstance().withActivity(getActivity());
            // Added here and removed in onDestroy, so results reach this dialog from attach until
            // destroy.
            resultDispatcher.addListener(this);
            toastHelper = new ToastHelper(context);
        } catch (ClassCastException e) {
            Log2.logException(e);
            throw new ClassCastException("Calling activity / fragment must implement interface");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        resultDispatcher.removeListener(this);
    }

    protected void setSoftInputAdjustResize(AlertDialog dialog) {
        if (dialog != null) {
            if (dialog.getWindow() != null) {
                // Resizes the window for the keyboard and shows the keyboard when the dialog
                // opens. A null dialog or window is ignored.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                        | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
        }
    }

    /**
     * Hides the keyboard using the window token of the given view, with no extra flags.
     */
    protected void hideKeyboard(View fromView) {
        ((InputMethodManager) fromView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(fromView.getWindowToken(), 0);
    }

    protected void showToast(String msg, String type) {
        // toastHelper is only set in onAttach. Before that, the message is only logged as a
        // warning.
        if (toastHelper != null) {
            toastHelper.showByType(msg, type);
        } else Log2.warn("mToastsHelper null");
    }
}
