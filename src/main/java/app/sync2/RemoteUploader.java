/*
 * Uploads local files on the inherited executorService, overwriting server copies, and reports
 * each uploaded file, each failure and the end of the batch through the inherited executor.
 * Database files are read from the DB folder by name, and images from the files dir by path. The
 * client-modified time sent with each file is what SyncPlanner later reads back as the server
 * time. After the last entry, the sync marker is written through MetadataUtils.
 */
package app.sync2;

import android.content.Context;
import android.net.TrafficStats;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

import logging.Log2;

import app.database.DataManager;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.WriteMode;

import model.SyncFile;

import org.eu.thedoc.basemodule.common.ListenerRegistry;
import org.eu.thedoc.shelper.zenleren.utils.database.AppDatabase;

public class RemoteUploader extends ListenerRegistry<RemoteUploader.UploadListener> {

    private final Context context;
    private final DbxClientV2 dropboxClient;
    private final File dbDir;

    public RemoteUploader(Context context, DbxClientV2 dropboxClient) {
        this.context = context;
        this.dropboxClient = dropboxClient;
        this.dbDir = new File(context.getFilesDir(), "//DB//");
    }

    private void notifyUploadsDone() {
        for (UploadListener listener : getListeners()) {
            listener.onUploadComplete();
        }
    }

    private void notifyFailed(String fileName, String reason) {
        for (UploadListener listener : getListeners()) {
            listener.onUploadFailed(fileName, reason);
        }
    }

    private void notifyProgress(String fileName) {
        for (UploadListener listener : getListeners()) {
            listener.onUploaded(fileName);
        }
    }

    private void uploadFiles(ArrayList<SyncFile> list) {
        Log2.debug("received %s files to upload", list.size());
        // Iterating over a copy keeps later changes to the caller's list from affecting this loop.
        ArrayList<SyncFile> uploads = new ArrayList<>(list);

        for (SyncFile syncFile : uploads) {
            Log2.debug("uploading %s %s/%s", syncFile.getName(), uploads.indexOf(syncFile), uploads.size());
            try {
                File file = null;
                if (syncFile.getKind() == SyncFile.FileKind.DATABASE) {
                    file = new File(dbDir, syncFile.getName());
                }
                if (syncFile.getKind() == SyncFile.FileKind.IMAGE) {
                    file = new File(context.getFilesDir(), syncFile.getPath());
                }

                if (file != null) {
                    // The file system time is the default. A database that opens replaces it with
                    // its log's last-modified time, so the server side records the same time the
                    // planner uses on the client side. If the database returns null, the file time
                    // is kept.
                    Date clientModified = new Date(file.lastModified());
                    if (syncFile.getKind() == SyncFile.FileKind.DATABASE) {
                        AppDatabase database = DataManager.openDatabase(context, file.getName());
                        if (database != null) {
                            clientModified = new Date(database.getLogDao().getLastModified());
                        }
                        Log2.debug("setting clientModified on server file %s", clientModified.getTime());
                    }

                    try (InputStream inputStream = new FileInputStream(file)) {
                        // Tags this thread's socket traffic for TrafficStats before the request.
                        TrafficStats.setThreadStatsTag(140);
                        dropboxClient.files()
                                .uploadBuilder("/" + syncFile.getPath())
                                .withMode(WriteMode.OVERWRITE)
                                .withClientModified(clientModified)
                                .uploadAndFinish(inputStream);

                        // Posted only after uploadAndFinish returns. The index is zero-based, so
                        // the first of three files reports as 0/3.
                        postProgress(syncFile.getName() + " " + uploads.indexOf(syncFile) + "/" + uploads.size());
                    }
                }

                // The marker is written only while handling the last entry, and only if that entry
                // did not throw first. An entry of neither kind still reaches this check. An empty
                // list never writes the marker.
                if (uploads.size() - 1 == uploads.indexOf(syncFile)) {
                    MetadataUtils.writeMetadata(context, dropboxClient);
                }
            } catch (Exception e) {
                Log2.error(e);
                postFailed(syncFile.getName(), e.toString());
            }
        }
        // onUploadComplete is posted even when some files failed.
        postDone();
    }

    private void postDone() {
        executor.execute(this::notifyUploadsDone);
    }

    private void postFailed(String fileName, String reason) {
        executor.execute(() -> notifyFailed(fileName, reason));
    }

    private void postProgress(String fileName) {
        executor.execute(() -> notifyProgress(fileName));
    }

    public void upload(ArrayList<SyncFile> files) {
        // Returns at once, and all uploads run later on the executor service.
        executorService.execute(() -> uploadFiles(files));
    }

    public interface UploadListener {

        void onUploadFailed(String fileName, String reason);

        void onUploadComplete();

        void onUploaded(String fileName);
    }
}
