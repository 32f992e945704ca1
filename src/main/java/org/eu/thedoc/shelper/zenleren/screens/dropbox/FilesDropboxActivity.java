/*
 * Dropbox sync status screen. The base class calls loadData once a credential is in place; it
 * takes a SyncManager for the client, registers this activity with its planner, uploader,
 * downloader and deleter, and starts a plan. The planner answers with onSynced, which fills the
 * shared file list and splits files into download and upload queues, or with onConflicts, which on
 * a first sync asks whether the server or client copy wins. The sync button runs the queues, and
 * each finished download, upload or delete starts a new plan so the list follows the server.
 * Listeners are removed in onStop and added again by the next loadData.
 */
package org.eu.thedoc.shelper.zenleren.screens.dropbox;

import org.eu.thedoc.shelper.zenleren.R;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.TooltipCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dropbox.core.v2.DbxClientV2;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;


import app.dialog.ConfirmDialogs;

import dropbox.DropboxSession;

import app.sync2.RemoteDeleter;
import app.sync2.RemoteDownloader;
import app.sync2.RemoteUploader;
import app.sync2.SyncManager;
import app.sync2.SyncPlanner;

import app.icons.IconSpec;
import app.icons.IconTextDrawable;

import java.util.ArrayList;
import java.util.Collections;

import logging.Log2;

import lombok.AccessLevel;
import lombok.experimental.FieldDefaults;

import model.SyncFile;

import app.resources3.ViewIds;

@FieldDefaults(level = AccessLevel.PRIVATE)
public class FilesDropboxActivity extends DropboxBaseActivity implements
        SyncPlanner.SyncPlannerListener, RemoteUploader.UploadListener, RemoteDownloader.DownloadListener,
        RemoteDeleter.DeleteListener {
    Button loginButton;
    ListView listView;
    FloatingActionButton syncButton;
    SwipeRefreshLayout refreshLayout;

    /**
     * The same list object the adapter holds; onSynced changes its contents in place rather than
     * replacing it.
     */
    ArrayList<SyncFile> files;
    FileListAdapter adapter;

    ConfirmDialogs dialogs;
    SyncManager syncManager;

    /**
     * Both queues are cleared and refilled on each planner result, then run by the sync button or
     * the conflict dialog.
     */
    ArrayList<SyncFile> uploadQueue;
    ArrayList<SyncFile> downloadQueue;

    /**
     * All four are set only in loadData.
     */
    SyncPlanner planner;
    RemoteUploader uploader;
    RemoteDownloader downloader;
    RemoteDeleter deleter;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.filesDropbox);
        setupToolbar(findViewById(R.id.toolbar), "Sync status", true);

        dialogs = getComponent().getDialogs();

        downloadQueue = new ArrayList<>();
        uploadQueue = new ArrayList<>();

        loginButton = findViewById(ViewIds.loginButton);
        loginButton.setOnClickListener((view) -> onLoginClicked(view));

        refreshLayout = findViewById(ViewIds.swipeRefresh);
        // Swipe gesture disabled; the layout serves only as a progress spinner through
        // setRefreshing.
        refreshLayout.setEnabled(false);

        syncButton = findViewById(ViewIds.syncFab);
        TooltipCompat.setTooltipText(syncButton, syncButton.getContentDescription());
        syncButton.setImageDrawable(new IconTextDrawable(this, new IconSpec("miro merge")));
        syncButton.setOnClickListener(view -> onSyncClicked(view));
        listView = findViewById(ViewIds.fileList);
        files = new ArrayList<>();
        // Row delete requests go to deleteFiles, which does nothing until loadData has created
        // syncManager.
        adapter = new FileListAdapter(this, files, files -> deleteFiles(files));
        listView.setAdapter(adapter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.filesDropbox, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The four parts are set together with syncManager in loadData, so its null check covers
        // them all.
        if (syncManager != null) {
            planner = null;
            uploader = null;
            downloader = null;
            deleter = null;
            syncManager = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == ViewIds.menuSyncRefresh) {
            // Without a stored credential the refresh item starts sign-in instead; the base
            // class's onResume loads data once the result arrives.
            if (isLoggedIn()) {
                startSync("onOptionsItemSelected > menu_sync_refresh");
            } else {
                DropboxBaseActivity.startAuthorization(this);
            }
            return true;
        }
        if (id == ViewIds.menuLogout) {
            ConfirmDialogs.ConfirmDialogListener listener = new ConfirmDialogs.ConfirmDialogListener() {

                @Override
                public void onPositive() {
                    // Logout first clears credentials and metadata, then leaves the screen.
                    logout();
                    goBack();
                }

                @Override
                public void onNegative() {
                }

                @Override
                public void onCancel() {
                }
            };
            dialogs.showConfirmDialog(this, "Confirm", "Do you want to logout?", "Logout", "No", listener);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The logout item is shown only when a credential is stored; onResume and logout
        // invalidate the menu so this runs again.
        menu.findItem(ViewIds.menuLogout).setVisible(isLoggedIn());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked after the base onResume has handled any sign-in result, so the login button
        // hides as soon as a credential is stored.
        loginButton.setVisibility(isLoggedIn() ? View.GONE : View.VISIBLE);
        invalidateOptionsMenu();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Log2.d("Saving instance state");
        outState.putString("DBModelValues", new Gson().toJson(files));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Guards a stop before loadData ever ran, when no listeners were added.
        if (syncManager != null) {
            planner.removeListener(this);
            uploader.removeListener(this);
            downloader.removeListener(this);
            deleter.removeListener(this);
        }
    }

    private void startSync(String caller) {
        Log2.d("called from %s", caller);
        // When a credential is stored, the base onResume has already called loadData, so
        // syncManager is set past this check.
        if (!isLoggedIn()) {
            return;
        }
        // The spinner stays on until a planner callback turns it off.
        refreshLayout.setRefreshing(true);
        showInfo("Checking sync status");
        syncManager.start();

    }

    private void downloadFiles(ArrayList<SyncFile> files) {
        Log2.i("downloading %s files", files.size());
        refreshLayout.setRefreshing(true);
        syncManager.downloadFiles(files);
    }

    private void onServerChosen(DialogInterface dialog, int which) {
        dialog.dismiss();
        downloadFiles(downloadQueue);
    }

    private void onClientChosen(DialogInterface dialog, int which) {
        dialog.dismiss();
        uploadFiles(uploadQueue);
    }

    @Override
    public void onConflicts(ArrayList<SyncFile> changedFiles, String errorMessage) {
        Log2.i("received %s changed files", changedFiles.size());
        refreshLayout.setRefreshing(false);
        // The planner's first-sync case arrives as this exact message; any other message is
        // handled as an error below.
        if (errorMessage.equals("First Sync and Server has Files")) {
            Log2.d("First Sync and Server has Files");
            downloadQueue.clear();
            uploadQueue.clear();
            for (SyncFile file : changedFiles) {
                Log2.i("processing %s file, with %s latest", file.getPath(), file.getDecision());
                ArrayList<SyncFile> queue = null;
                if (file.getKind() == SyncFile.FileKind.DATABASE) {
                    // A server-newer database with no local copy or no local change (time 0) is
                    // only downloaded. A local database is uploaded, and it is also queued for
                    // download when a server copy exists. So databases on both sides land in both
                    // queues, and the dialog decides which queue runs.
                    if (file.getDecision() == SyncFile.SyncDecision.SERVER && file.getClientModified() == 0) {
                        queue = downloadQueue;
                    } else {
                        if (file.getServerModified() != 0) {
                            downloadQueue.add(file);
                        }
                        queue = uploadQueue;
                    }
                } else if (file.getKind() == SyncFile.FileKind.IMAGE) {
                    // Images follow their decision: CLIENT uploads, SERVER downloads; other
                    // decisions are not queued.
                    if (file.getDecision() == SyncFile.SyncDecision.CLIENT) {
                        queue = uploadQueue;
                    } else if (file.getDecision() == SyncFile.SyncDecision.SERVER) {
                        queue = downloadQueue;
                    }
                }
                if (queue != null) {
                    queue.add(file);
                }
            }

            // "Server" runs downloadQueue and "Client" runs uploadQueue; cancelling the dialog
            // starts neither.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Conflict!");
            builder.setCancelable(true);
            TextView textView = new TextView(this);
            textView.setText("This is your first sync and databases exist on server. Which databases to preserve?");
            FrameLayout container = new FrameLayout(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = getResources().getDimensionPixelSize(R.dimen.dialogPadding);
            params.rightMargin = getResources().getDimensionPixelSize(R.dimen.dialogPadding);
            container.addView(textView);
            textView.setLayoutParams(params);
            builder.setView(container);
            builder.setPositiveButton("Server", (dialog, which) -> onServerChosen(dialog, which));
            builder.setNegativeButton("Client", (dialog, which) -> onClientChosen(dialog, which));
            builder.show();
        } else if (errorMessage.startsWith("com.dropbox.core.InvalidAccessTokenException")) {
            showInfo("Token has expired. Login again.");
            logout();
        } else {
            showInfo("CheckSync Error: " + errorMessage);
        }
    }

    private static int compareByName(SyncFile lhs, SyncFile rhs) {
        return lhs.getPath().compareToIgnoreCase(rhs.getPath());
    }

    @Override
    public void onSynced(ArrayList<SyncFile> changedFiles) {
        Log2.i("received %s changed files", changedFiles.size());
        downloadQueue.clear();
        uploadQueue.clear();
        // Case-insensitive path order; for example "b.db" sorts before "C.png".
        Collections.sort(changedFiles, (lhs, rhs) -> compareByName(lhs, rhs));
        refreshLayout.setRefreshing(false);
        // The sync button is shown only when there is something to act on.
        if (changedFiles.size() > 0) {
            syncButton.setVisibility(View.VISIBLE);
            files.clear();
            files.addAll(changedFiles);
            adapter.notifyDataSetChanged();
            for (SyncFile file : changedFiles) {
                Log2.i("processing %s with latest %s", file.getPath(), file.getDecision());
                ArrayList<SyncFile> queue = null;
                // Here each file goes into at most one queue, unlike the first-sync case; files
                // with other decisions are listed but not queued.
                if (file.getDecision() == SyncFile.SyncDecision.SERVER) {
                    Log2.i("> %s download ...", file.getPath());
                    queue = downloadQueue;
                } else if (file.getDecision() == SyncFile.SyncDecision.CLIENT) {
                    Log2.i("> %s upload ...", file.getPath());
                    queue = uploadQueue;
                }
                if (queue != null) {
                    queue.add(file);
                }
            }
        } else {
            files.clear();
            adapter.notifyDataSetChanged();
            syncButton.setVisibility(View.GONE);
            showInfo("Up to date");
        }
    }

    @Override
    public void onFinished() {
        refreshLayout.setRefreshing(false);
        showInfo("Sync complete");
        startSync("onDownloadFileComplete");
    }

    @Override
    public void onProgress(String msg) {
        showInfo("Downloaded " + msg);
    }

    @Override
    public void onFailed(String file, String error) {
        showInfo("Download failed for " + file + " " + error);
    }

    @Override
    public void onUploadComplete() {
        // Same refresh after uploads finish.
        refreshLayout.setRefreshing(false);
        showInfo("Sync complete");
        startSync("onUploadFileUseCaseComplete");
    }

    public void goBack() {
        onBackPressed();
    }

    @Override
    public void onDeleted(String file) {
        showInfo("Deleted " + file);
        // Every single deletion triggers a fresh plan.
        startSync("onUploadFileUseCaseComplete");
    }

    @Override
    public void onUploaded(String msg) {
        showInfo("Uploaded " + msg);
    }

    @Override
    public void onUploadFailed(String file, String error) {
        showInfo("Upload failed:" + error + " . Try again.");
    }
    @Override
    public void onDeleteFailed(String file, String error) {
        showInfo("Delete failed for " + file + " Error: " + error);
    }

    private void uploadFiles(ArrayList<SyncFile> files) {
        Log2.i("uploading %s files", files.size());
        refreshLayout.setRefreshing(true);
        syncManager.uploadFiles(files);
    }

    private void deleteFiles(ArrayList files) {
        if (syncManager != null) {
            syncManager.deleteFiles(files);
        }
    }

    private void onLoginClicked(View v) {
        DropboxBaseActivity.startAuthorization(this);
    }

    private void onSyncClicked(View v) {
        // Downloads start before uploads; one tap may run both, each turning the spinner on.
        if (!downloadQueue.isEmpty()) {
            downloadFiles(downloadQueue);
        }
        if (!uploadQueue.isEmpty()) {
            uploadFiles(uploadQueue);
        }
    }

    @Override
    protected void loadData() {
        // Called from the base onResume on every resume with a stored credential; onStop removed
        // the listeners, so they are added again here together with a freshly fetched SyncManager.
        DbxClientV2 client = DropboxSession.getClient();
        syncManager = getComponent().getSyncManager(client);
        planner = syncManager.getPlanner();
        uploader = syncManager.getUploader();
        downloader = syncManager.getDownloader();
        deleter = syncManager.getDeleter();
        planner.addListener(this);
        uploader.addListener(this);
        downloader.addListener(this);
        deleter.addListener(this);

        startSync("loadData");
    }
}
