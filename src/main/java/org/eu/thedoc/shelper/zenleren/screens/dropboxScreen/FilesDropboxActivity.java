/*
 * Shows the files whose local and remote copies differ and lets the user bring them in line.
 * loadData gets a SyncManager, takes its four use cases, registers this activity as their listener
 * and starts a sync check. Check results come back through onFilesReceived, which fills the list
 * and splits it into a download set (databaseFiles) and an upload set (imageFiles), or through
 * onChangedFilesReceived, which on a first-sync conflict asks the user which side to keep. The
 * floating button runs both transfers, and each completion callback starts a new check so the list
 * refreshes.
 */
package org.eu.thedoc.shelper.zenleren.screens.dropboxScreen;

import a8.CheckSyncUseCase;
import a8.DeleteFileUseCase;
import a8.DownloadFileUseCase;
import a8.SyncManager;
import a8.UploadFileUseCase;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import d7.DropboxFile;

import h0.DropboxSyncArgs;

import i7.DropboxModule;

import j8.AppLogger;

import java.util.ArrayList;
import java.util.Collections;

import org.eu.thedoc.shelper.zenleren.R;

import y1.ListSerializer;

import y6.ConfirmDialogHelper;

public class FilesDropboxActivity extends DropboxBaseActivity
        implements
        UploadFileUseCase.Listener,
        CheckSyncUseCase.Listener,
        DeleteFileUseCase.Listener,
        DownloadFileUseCase.Listener {

    /**
     * Its pull gesture is turned off in onCreate, so it only serves as a busy spinner: it is set
     * on when a check or transfer starts and off when results or a completion arrive.
     */
    private SwipeRefreshLayout swipeRefresh;
    private FloatingActionButton fab;

    private ListView filesListView;

    /**
     * The adapter holds this same list, so it is only changed in place (clear, addAll) and then
     * followed by notifyDataSetChanged.
     */
    private ArrayList<DropboxFile> files;
    /**
     * Download set: files whose server copy is to be kept, passed to downloadFiles by the button
     * and by the "Server" dialog choice.
     */
    private ArrayList<DropboxFile> databaseFiles;
    /**
     * Upload set: files whose local copy is to be kept, passed to uploadFiles by the button and by
     * the "Client" dialog choice.
     */
    private ArrayList<DropboxFile> imageFiles;

    private ConfirmDialogHelper confirmDialog;

    private FileListAdapter adapter;

    private UploadFileUseCase uploadUseCase;
    private CheckSyncUseCase checkSyncUseCase;
    private DeleteFileUseCase deleteUseCase;
    private DownloadFileUseCase downloadUseCase;
    private Button loginButton;
    /**
     * Null until loadData runs and again after onDestroy, which is why onSelectionChanged and
     * onStop check it first.
     */
    private SyncManager syncManager;


    /**
     * The initiator is only written to the log; when logged out nothing happens and the spinner
     * stays off.
     */
    private void checkSync(String initiator) {
        AppLogger.debug("called from %s", initiator);

        if (isLoggedIn()) {
            swipeRefresh.setRefreshing(true);
            showMessage("Checking sync status");
            syncManager.checkSync();
        }
    }

    /**
     * The list passed is the field itself, which the next check result clears and refills.
     */
    private void downloadFiles(ArrayList<DropboxFile> files) {
        AppLogger.info("downloading %s files", files.size());
        swipeRefresh.setRefreshing(true);
        syncManager.downloadFiles(files);
    }

    private void uploadFiles(ArrayList<DropboxFile> files) {
        AppLogger.info("uploading %s files", files.size());
        swipeRefresh.setRefreshing(true);
        syncManager.uploadFiles(files);
    }

    /**
     * The message picks the branch: an exact match for the first-sync case, a prefix match on the
     * token exception's class name, and any other text is shown as an error.
     */
    @Override
    public void onChangedFilesReceived(ArrayList<DropboxFile> files, String message) {
        AppLogger.info("received %s changed files", files.size());
        swipeRefresh.setRefreshing(false);
        if (message.equals("First Sync and Server has Files")) {
            AppLogger.debug("First Sync and Server has Files");

            // Both sets are emptied first so files left from an earlier check are not synced
            // again.
            databaseFiles.clear();
            imageFiles.clear();

            for (DropboxFile file : files) {
                AppLogger.info("processing %s file, with %s latest",
                        file.getName(),
                        file.getLatestSide()
                );
                // For databases: no remote time goes to upload only; both times set goes to both
                // lists; only a remote time goes to download only.
                if (file.getType() == DropboxFile.Kind.DATABASE) {
                    if (file.getRemoteModified() == 0) {
                        imageFiles.add(file);
                    } else if (file.getLocalModified() != 0) {
                        databaseFiles.add(file);
                        imageFiles.add(file);
                    } else {
                        databaseFiles.add(file);
                    }
                } else if (file.getType() == DropboxFile.Kind.IMAGE) {
                    if (file.getLatestSide() == DropboxFile.Side.CLIENT) {
                        imageFiles.add(file);
                    } else if (file.getLatestSide() == DropboxFile.Side.SERVER) {
                        databaseFiles.add(file);
                    }

                }
            }
            //confirm user choice
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Conflict!");
            builder.setCancelable(true);
            TextView textView = new TextView(this);
            textView.setText("This is your first sync and databases exist on server. Which databases to preserve?");
            FrameLayout container = new FrameLayout(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The margins go on the text view through FrameLayout params, which is why the text
            // sits inside a container instead of being set directly on the dialog.
            params.leftMargin = getResources().getDimensionPixelSize(R.dimen.dialog_margin);
            params.rightMargin = getResources().getDimensionPixelSize(R.dimen.dialog_margin);
            container.addView(textView);
            textView.setLayoutParams(params);
            builder.setView(container);
            builder.setPositiveButton("Server", (dialog, which) -> {
                dialog.dismiss();
                downloadFiles(databaseFiles);
            });
            builder.setNegativeButton("Client", (dialog, which) -> {
                dialog.dismiss();
                uploadFiles(imageFiles);
            });
            builder.show();
        } else if (message.startsWith("com.dropbox.core.InvalidAccessTokenException")) {
            // An expired token cannot be refreshed here, so the session is dropped and the user
            // must log in again.
            showMessage("Token has expired. Login again.");
            logout();
        } else {
            showMessage("CheckSync Error: " + message);
        }
    }

    @Override
    public void onUploaded(String file) {
        showMessage("Uploaded " + file);
    }

    @Override
    public void onDownloadFailed(String file, String message) {
        showMessage("Download failed for " + file + " " + message);
    }

    @Override
    public FrameLayout getSnackbarView() {
        return null;
    }

    @Override
    public void onUploadFailed(String file, String message) {
        showMessage("Upload failed:" + message + " . Try again.");
    }

    /**
     * A new check runs after every finished upload so the list shows what is still out of sync.
     */
    @Override
    public void onSyncComplete() {
        swipeRefresh.setRefreshing(false);
        showMessage("Sync complete");
        checkSync("onUploadFileUseCaseComplete");

    }

    /**
     * Files are sorted by name, ignoring case, then listed; the floating button is shown only when
     * at least one file is pending.
     */
    @Override
    public void onFilesReceived(ArrayList<DropboxFile> files) {
        AppLogger.info("received %s changed files", files.size());

        databaseFiles.clear();
        imageFiles.clear();

        Collections.sort(files, FilesDropboxActivity::compareByName);

        swipeRefresh.setRefreshing(false);
        if (files.size() > 0) {
            fab.setVisibility(View.VISIBLE);
            this.files.clear();
            this.files.addAll(files);
            this.adapter.notifyDataSetChanged();
            for (DropboxFile file : files) {
                AppLogger.info("processing %s with latest %s", file.getName(), file.getLatestSide());
                // A file whose latest side is neither SERVER nor CLIENT is listed but not queued
                // for either transfer.
                if (file.getLatestSide() == DropboxFile.Side.SERVER) {
                    AppLogger.info("> %s download ...", file.getName());
                    databaseFiles.add(file);
                } else if (file.getLatestSide() == DropboxFile.Side.CLIENT) {
                    AppLogger.info("> %s upload ...", file.getName());
                    imageFiles.add(file);
                }
            }
        } else {
            // With nothing returned, the list is cleared and both sets stay empty from the clear
            // above, so the button is hidden.
            this.files.clear();
            this.adapter.notifyDataSetChanged();
            fab.setVisibility(View.GONE);
            showMessage("Up to date");
        }
    }

    /**
     * Ignoring case, "apple" sorts before "Banana", although a plain compareTo would put "Banana"
     * first because 'B' comes before 'a'.
     */
    private static int compareByName(DropboxFile f1, DropboxFile f2) {
        return f1.getName().compareToIgnoreCase(f2.getName());
    }

    @Override
    public void onBack() {
        onBackPressed();
    }

    /**
     * Listeners registered here are removed in onStop; the check at the end fills the list with
     * whatever is currently out of sync.
     */
    @Override
    protected void loadData() {
        DropboxSyncArgs dropboxSyncArgs = DropboxModule.provideArgs();

        this.syncManager = getAppComponent().syncManager(dropboxSyncArgs);
        this.uploadUseCase = syncManager.uploadFileUseCase();
        this.checkSyncUseCase = syncManager.checkSyncUseCase();
        this.deleteUseCase = syncManager.deleteFileUseCase();
        this.downloadUseCase = syncManager.downloadFileUseCase();

        this.uploadUseCase.addListener(this);
        checkSyncUseCase.addListener(this);
        deleteUseCase.addListener(this);
        downloadUseCase.addListener(this);

        // check sync to see list of any exist files on cloud
        checkSync("loadData");
    }

    /**
     * After a delete, the list is rechecked so the removed file drops out.
     */
    @Override
    public void onDeleted(String file) {
        showMessage("Deleted " + file);
        checkSync("onUploadFileUseCaseComplete");

    }

    /**
     * Same as onSyncComplete but for downloads: spinner off, then a fresh check.
     */
    @Override
    public void onDownloadComplete() {
        swipeRefresh.setRefreshing(false);
        showMessage("Sync complete");
        checkSync("onDownloadFileComplete");
    }

    @Override
    public void onDownloaded(String file) {
        showMessage("Downloaded " + file);
    }

    @Override
    public void onDeleteFailed(String file, String message) {
        showMessage("Delete failed for " + file + " Error: " + message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dropbox_files);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar, "Sync status", true);

        this.confirmDialog = getAppComponent().confirmDialogHelper();

        // The two sets are created before loadData can run a check, so the callbacks always find
        // them ready.
        this.databaseFiles = new ArrayList<>();
        this.imageFiles = new ArrayList<>();

        this.loginButton = findViewById(R.id.loginButton);
        this.loginButton.setOnClickListener(this::onLoginClick);

        this.swipeRefresh = findViewById(R.id.srlFiles);
        this.swipeRefresh.setEnabled(false);

        this.fab = findViewById(R.id.floatingActionButton);
        this.fab.setOnClickListener(this::onSyncFabClick);

        this.filesListView = findViewById(R.id.filesListView);
        this.files = new ArrayList<>();
        // Selection changes from the list are passed on to the sync manager through
        // onSelectionChanged.
        this.adapter = new FileListAdapter(this, files, this::onSelectionChanged);
        this.filesListView.setAdapter(adapter);

    }

    private void onLoginClick(View view) {
        startLogin(this);
    }

    /**
     * Both transfers may start on one tap, one after the other; an empty set is skipped.
     */
    private void onSyncFabClick(View view) {

        if (!this.databaseFiles.isEmpty()) {
            downloadFiles(this.databaseFiles);
        }
        if (!this.imageFiles.isEmpty()) {
            uploadFiles(this.imageFiles);
        }
    }

    private void onSelectionChanged(ArrayList<DropboxFile> fileSet) {
        if (syncManager != null) {
            syncManager.onSelectionChanged(fileSet);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_dropbox_activity, menu);
        return true;
    }

    /**
     * Drops the references to the manager and its use cases; their listeners were already removed
     * in onStop.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (syncManager != null) {
            this.uploadUseCase = null;
            this.checkSyncUseCase = null;
            this.deleteUseCase = null;
            this.downloadUseCase = null;
            this.syncManager = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_sync_refresh) {
            if (isLoggedIn()) {
                checkSync("onOptionsItemSelected > menu_sync_refresh");
            } else {
                startLogin(this);
            }
            return true;
        } else if (id == R.id.menu_sync_logout) {
            // Only the positive choice acts: it logs out and leaves the screen, while "No" and
            // cancelling leave everything as it was.
            confirmDialog.show(this, "Confirm", "Do you want to logout?", "Logout", "No", new ConfirmDialogHelper.Callback() {
                @Override
                public void onPositive() {
                    logout();
                    onBack();
                }

                @Override
                public void onNegative() {

                }

                @Override
                public void onCancel() {

                }
            });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The logout item is visible only while a session exists.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_sync_logout);
        item.setVisible(isLoggedIn());
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Checked on each resume, so coming back from the login flow hides the button.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.loginButton.setVisibility(isLoggedIn() ? View.GONE : View.VISIBLE);
    }

    /**
     * The current list is serialized into the bundle under "DBModelValues".
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        AppLogger.debug("Saving instance state");
        String state = new ListSerializer().serialize(files);
        outState.putString("DBModelValues", state);
    }

    /**
     * Guarded by the syncManager check because the use cases exist only after loadData has run.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (syncManager != null) {
            this.uploadUseCase.removeListener(this);
            this.checkSyncUseCase.removeListener(this);
            this.deleteUseCase.removeListener(this);
            this.downloadUseCase.removeListener(this);
        }
    }

}
