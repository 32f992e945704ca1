/*
 * Builds the activity-scoped collaborators from two inputs: a PreferenceProvider for the two
 * preference stores and an AccountHolder for the current activity. Several getters cast that
 * activity to an interface (Router, DialogHost, ContainerProvider, ChangelogDataSource), so the
 * held activity must implement each one that is requested, or the call throws ClassCastException.
 * Objects cached here live as long as this locator. The preference stores are cached one level up,
 * in the provider, so locators that share a provider also share those stores.
 */
package app.di;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.io.File;

import logging.Log2;

import app.database.DataManager;
import app.dialog.ConfirmDialogs;
import app.lifecycle.PendingChangesGuard;
import app.media.MediaManager;
import app.permission.PermissionRequestHandler;
import app.reader.ContentsView;
import app.sync2.SyncManager;
import app.toast.ToastHelper;

import backup.BackupContainer;

import changelog.ChangelogDataSource;

import com.dropbox.core.v2.DbxClientV2;

import host.DialogHost;
import host.Router;

import intents.IntentLauncher;

import navigation.ScreenNavigator;

import preferences.PrefStore;

import storage.FontFileStore;

import org.eu.thedoc.shelper.zenleren.utils.FileUtils;

import ui.navigation.ContainerProvider;
import ui.navigation.FragmentNavigator;

/**
 * Hands out dependencies for one activity. Most getters create their object on the first call and
 * return the cached instance afterwards. createNavigator and the cast getters build or resolve a new
 * result on every call.
 */
public class ServiceLocator {

    private final PreferenceProvider prefProvider;
    private final AccountHolder accountHolder;
    private PermissionRequestHandler permissionHandler;
    private DataManager dbManager;
    private IntentLauncher intentLauncher;
    private BackupContainer storageHelper;
    private ContentsView contentsView;
    private ConfirmDialogs dialogs;
    private PendingChangesGuard exitGuard;
    private SyncManager syncManager;
    private DbxClientV2 syncClient;
    private ToastHelper toastHelper;

    public ServiceLocator(PreferenceProvider prefProvider, AccountHolder accountHolder) {
        this.prefProvider = prefProvider;
        this.accountHolder = accountHolder;
    }

    /**
     * Every context and activity handed out by this locator comes from the holder, so all created
     * objects bind to the same activity.
     */
    private FragmentActivity getActivity() {
        return accountHolder.getActivity();
    }

    private Context getContext() {
        return getActivity();
    }

    /**
     * Needs three views of the same activity: the activity itself, the activity as a
     * ContainerProvider, and its support fragment manager. A new navigator is built on each call.
     */
    private FragmentNavigator createFragmentNavigator() {
        return new FragmentNavigator(getActivity(), getContainerProvider(), getFragmentManager());
    }

    private ContainerProvider getContainerProvider() {
        return (ContainerProvider) getActivity();
    }

    private FragmentManager getFragmentManager() {
        return getActivity().getSupportFragmentManager();
    }

    public BackupContainer getStorageHelper() {
        if (storageHelper == null) {
            storageHelper = new BackupContainer(getContext());
        }
        return storageHelper;
    }

    public PendingChangesGuard getExitGuard() {
        if (exitGuard == null) {
            // The guard is a process-wide singleton, so caching it here only saves a lookup.
            // Listeners registered through any locator end up in the same registry.
            exitGuard = PendingChangesGuard.getInstance();
        }
        return exitGuard;
    }

    /**
     * Rebuilt on every call and never cached, so a tree Uri stored in the settings takes effect on
     * the next call.
     */
    public DocumentFile getSyncFolder() {
        DocumentFile syncFolder;
        if (getSettingsPrefs().hasTreeUri()) {
            syncFolder = DocumentFile.fromTreeUri(getContext(), Uri.parse(getSettingsPrefs().getTreeUri()));
        } else {
            // fall back to a folder in the app's private storage
            File file = new File(getContext().getFilesDir(), "//notes");
            // The folder is created only when it is missing. If mkdir fails, nothing is logged,
            // and the DocumentFile is still built from the path.
            if (!file.exists()) {
                if (file.mkdir()) {
                    Log2.debug("created dummy folder");
                }
            }
            syncFolder = DocumentFile.fromFile(file);
        }
        return syncFolder;
    }

    public Router getRouter() {
        return (Router) getActivity();
    }

    public DataManager getDbManager() {
        if (dbManager == null) {
            dbManager = new DataManager(getContext());
        }
        return dbManager;
    }

    public ConfirmDialogs getDialogs() {
        if (dialogs == null) {
            dialogs = new ConfirmDialogs();
        }
        return dialogs;
    }

    /**
     * The manager is cached for one client; another client, e.g. after signing in again, gets a
     * new manager.
     */
    public SyncManager getSyncManager(DbxClientV2 client) {
        // The check compares references, not equality. Passing the same client object twice
        // returns the cached manager. Any other client object replaces the manager, and with it
        // the planner, downloader, uploader and deleter, so listeners registered on the old parts
        // stay with them.
        if (syncManager == null || syncClient != client) {
            syncClient = client;
            syncManager = new SyncManager(getContext(), client);
        }
        return syncManager;
    }

    public ContentsView getContentsView() {
        if (contentsView == null) {
            // The view shares the settings store that getSettingsPrefs returns, not a copy.
            contentsView = new ContentsView(getContext(), getSettingsPrefs());
        }
        return contentsView;
    }

    public ChangelogDataSource getNavigationHost() {
        return (ChangelogDataSource) getActivity();
    }

    public IntentLauncher getIntentLauncher() {
        if (intentLauncher == null) {
            // withActivity is called only on the first request. The object it returns is cached,
            // and later calls do not rebind it to a newer activity.
            intentLauncher = IntentLauncher.getInstance().withActivity(getActivity());
        }
        return intentLauncher;
    }

    public PermissionRequestHandler getPermissionHandler() {
        if (permissionHandler == null) {
            permissionHandler = new PermissionRequestHandler(getActivity());
        }
        return permissionHandler;
    }

    public PrefStore getDefaultPrefs() {
        return prefProvider.getDefaultPrefs();
    }

    public DialogHost getDialogHost() {
        return (DialogHost) getActivity();
    }

    /**
     * Each call gets its own ScreenNavigator over a newly built FragmentNavigator.
     */
    public ScreenNavigator createNavigator() {
        return new ScreenNavigator(createFragmentNavigator());
    }

    public PrefStore getSettingsPrefs() {
        return prefProvider.getSettingsPrefs();
    }

    public String getLastSyncText() {
        return FileUtils.getLastSyncText(getContext());
    }

    public ToastHelper getToastHelper() {
        if (toastHelper == null) {
            toastHelper = new ToastHelper(getContext());
        }
        return toastHelper;
    }

    public Boolean isPackageInstalled(String name) {
        return FileUtils.isPackageEnabled(name, getActivity().getPackageManager());
    }

    /**
     * A new FontFileStore is created on every call, unlike most getters here.
     */
    public FontFileStore getFontManager() {
        return new FontFileStore(getContext(), ".fonts");
    }

    private MediaManager mediaManager;

    public MediaManager getMediaManager() {
        if (mediaManager == null) {
            mediaManager = new MediaManager(getContext());
        }
        return mediaManager;
    }

    public org.eu.thedoc.basemodule.screens.oss.OssLicenseHelper getLicenseHelper() {
        // The license helper gets a fresh navigator of its own from createNavigator.
        return new org.eu.thedoc.basemodule.screens.oss.OssLicenseHelper(createNavigator());
    }
}
