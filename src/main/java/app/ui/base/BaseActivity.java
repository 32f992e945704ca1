/*
 * Base activity that builds its helpers from subclass factory methods and decides what the back
 * button does. onCreate creates the result dispatcher and the navigation guard, so back presses
 * and activity results must arrive after onCreate has run. When the fragment back stack has
 * entries, back navigates up only if the guard allows it. When the stack is empty, back either
 * exits directly or needs a second press within two seconds. Errors reported through AsyncNotifier
 * are logged and shown as error toasts.
 */
package app.ui.base;

import org.eu.thedoc.shelper.zenleren.R;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.concurrent.Executor;

import logging.Log2;

import app.files.TaskExecutors;
import intents.IntentLauncher;
import app.lifecycle.PendingChangesGuard;
import app.lifecycle.Refreshable;
import app.permission.PermissionRequestHandler;
import app.toast.ToastHelper;

import org.eu.thedoc.basemodule.common.AsyncNotifier;

public abstract class BaseActivity extends AppCompatActivity implements Refreshable,
        AsyncNotifier.MessageListener {
    /**
     * Both executors come from the TaskExecutors singleton: the main one runs UI work and the IO
     * one runs background work.
     */
    protected final Executor mainExecutor = TaskExecutors.getInstance().getMainExecutor();
    protected final Executor backgroundExecutor = TaskExecutors.getInstance().getIoExecutor();
    protected PendingChangesGuard navigationController;
    /**
     * Set by a first back press at the root and cleared 2000 ms later by resetBackPressArmed.
     * While it is true, the next back press exits.
     */
    private boolean backPressArmed = false;
    private IntentLauncher resultDispatcher;

    private void resetBackPressArmed() {
        backPressArmed = false;
    }

    /**
     * provideTitle must not be null, because isEmpty is called on it. An empty title leaves the
     * action bar's current title and title display as they are.
     */
    protected void setupToolbar(@NonNull Toolbar toolbar, String provideTitle, boolean showBack) {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            if (!provideTitle.isEmpty()) {
                getSupportActionBar().setTitle(provideTitle);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
            }
            getSupportActionBar().setDisplayHomeAsUpEnabled(showBack);
        }
    }

    protected abstract IntentLauncher createResultDispatcher();

    protected abstract PendingChangesGuard createNavigationController();

    /**
     * A helper is requested from createToastHelper on each call, so the subclass decides which
     * instance is used.
     */
    public void showInfo(String message) {
        createToastHelper().showInfo(message);
    }

    public void setActionBarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    public void showToast(String msg, String type) {
        createToastHelper().showByType(msg, type);
    }

    @Override
    public void onMessage(String msg) {
        Log2.error(msg);
        showToast(msg, "err");
    }

    /**
     * A refresh is handled as a back press, so it follows the same back-stack and
     * exit-confirmation rules.
     */
    @Override
    public void refresh() {
        onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultDispatcher is assigned in onCreate. Every result is passed to it after the
        // framework's own handling.
        resultDispatcher.handleActivityResult(requestCode, resultCode, data);
    }

    protected abstract boolean shouldConfirmExit();

    protected abstract PermissionRequestHandler createPermissionHandler();

    protected abstract ToastHelper createToastHelper();

    @Override
    public void onBackPressed() {
        Log2.debug("onBackPressed");
        // Example: with 2 entries and a guard that allows exit, navigateUp runs. With 0 entries
        // and confirmation on, the first press arms and shows the hint, a second press within 2000
        // ms exits, and a press after the reset arms again.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        Log2.debug("back stack count is %s", count);
        if (count == 0) {
            if (!shouldConfirmExit()) {
                onLaunchCountCheck();
            } else {
                if (backPressArmed) {
                    exitApp();
                } else if (!navigationController.canExit()) {
                    Log2.info("fragment stopped back");
                } else {
                    // a second back press within two seconds exits
                    backPressArmed = true;
                    showInfo(getString(R.string.tap_back_to_exit));
                    // The reset is posted to the main looper, so it runs on the same thread that
                    // reads the flag.
                    new Handler(Looper.getMainLooper()).postDelayed(this::resetBackPressArmed, 2000L);
                }
            }
        } else {
            if (navigationController.canExit()) {
                Log2.info("navigateUp");
                navigateUp();
            } else {
                Log2.info("Back consumed");
            }
        }
    }


    protected void exitApp() {
        // The default back handling runs first, and then finish closes this activity.
        super.onBackPressed();
        Log2.debug("terminating app");
        finish();
    }

    protected abstract void navigateUp();

    /**
     * Runs when the user leaves the app from its first screen; a subclass may ask something first.
     */
    protected void onLaunchCountCheck() {
        exitApp();
    }

    /**
     * Whether the toolbar's up button goes back.
     */
    protected boolean hasBackNavigation() {
        return false;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // When this returns true, the toolbar's up button goes through onBackPressed, so the guard
        // and exit confirmation apply to it too.
        if (hasBackNavigation()) {
            onBackPressed();
            return true;
        }
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The navigation bar is set to black only below API 27.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            getWindow().setNavigationBarColor(Color.BLACK);
        }
        // Both fields stay null until this point, and onBackPressed and onActivityResult
        // dereference them.
        resultDispatcher = createResultDispatcher();
        navigationController = createNavigationController();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log2.debug("> onNewIntent: %s", super.getClass().getSimpleName());
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A permission handler is requested from the factory for each result.
        createPermissionHandler().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log2.info("onRestoreInstanceState");
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        Log2.info("onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

}
