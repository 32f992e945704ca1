/*
 * Downloads server files on the inherited executorService and reports progress, per-file failures
 * and the end of the batch through the inherited executor. A DATABASE entry lands in the DB folder
 * under its name. Its log timestamp is then set to the planner's server time. An IMAGE entry lands
 * under the files dir at its path and must stay inside the Media folder. After the last entry, the
 * sync marker is written through MetadataUtils. onFinished is posted once the loop ends, even when
 * some files failed or the list was empty.
 */
package app.sync2;

import android.content.Context;
import android.net.TrafficStats;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import logging.Log2;

import app.database.DataManager;

import com.dropbox.core.v2.DbxClientV2;

import model.SyncFile;

import org.eu.thedoc.basemodule.common.ListenerRegistry;
import org.eu.thedoc.shelper.zenleren.utils.DocumentCopier;
import org.eu.thedoc.shelper.zenleren.utils.database.AppDatabase;

public class RemoteDownloader extends ListenerRegistry<RemoteDownloader.DownloadListener> {

    private final Context context;
    private final File dbDir;
    private final File mediaDir;
    private final DbxClientV2 dropboxClient;

    public RemoteDownloader(Context context, DbxClientV2 dropboxClient) {
        this.context = context;
        this.dbDir = new File(context.getFilesDir(), "//DB//");
        this.mediaDir = new File(context.getFilesDir(), "//Media//");
        this.dropboxClient = dropboxClient;
    }

    /**
     * Compares canonical paths, so .. segments and symlinks are resolved first. Appending the
     * separator keeps a sibling such as DB2 from passing as inside DB. A name like ../x resolves
     * outside the base, and the resulting IOException marks only that file as failed.
     */
    private static void requireInside(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Path outside of " + base.getName() + ": " + file.getPath());
        }
    }

    private void downloadFiles(ArrayList<SyncFile> list) {
        // Iterating over a copy keeps later changes to the caller's list from affecting this loop.
        ArrayList<SyncFile> downloads = new ArrayList<>(list);
        for (SyncFile syncFile : downloads) {
            try {
                Log2.debug("downloading %s %s/%s", syncFile.getName(), downloads.indexOf(syncFile), downloads.size());

                File file = null;
                FileOutputStream fileOutputStream = null;
                if (syncFile.getKind() == SyncFile.FileKind.DATABASE) {
                    file = new File(dbDir, syncFile.getName());
                    requireInside(dbDir, file);
                }

                if (syncFile.getKind() == SyncFile.FileKind.IMAGE) {
                    file = new File(context.getFilesDir(), syncFile.getPath());
                    // The path is resolved against the files dir but checked against the Media
                    // folder. An image path must therefore start with Media/ to be accepted.
                    requireInside(mediaDir, file);
                    DocumentCopier.ensureParentDir(file);
                }

                if (file != null) {
                    fileOutputStream = new FileOutputStream(file);
                    try {
                        TrafficStats.setThreadStatsTag(0xa9);
                        dropboxClient.files()
                                .download("/" + syncFile.getPath())
                                .download(fileOutputStream);
                    } finally {
                        // Closing in finally releases the file even if the download throws. The
                        // half-written file stays on disk.
                        fileOutputStream.close();
                    }

                    // After a database is replaced, its log timestamp is set to the server copy's
                    // time, so the next check finds both sides equal.
                    if (syncFile.getKind() == SyncFile.FileKind.DATABASE) {
                        AppDatabase database = DataManager.openDatabase(context, file.getName());
                        database.getLogDao().updateTimestamp(syncFile.getServerModified());
                    }
                    // The index is zero-based. For example, the third of five files reports as
                    // name 2/5.
                    postProgress(syncFile.getName() + " " + downloads.indexOf(syncFile) + "/" + downloads.size());
                }
                // The marker is written only while handling the last entry, and only if that entry
                // did not throw first. An entry of neither kind still counts as last. An empty
                // list never writes the marker.
                if (downloads.size() - 1 == downloads.indexOf(syncFile)) {
                    Log2.debug("writing metadata");
                    MetadataUtils.writeMetadata(context, dropboxClient);
                }
            } catch (Exception e) {
                Log2.error(e);
                postFailed(syncFile.getName(), e.toString());
            }
        }
        postDone();
    }

    private void notifyDownloadsDone() {
        for (DownloadListener listener : getListeners()) {
            listener.onFinished();
        }
    }

    private void notifyFailed(String fileName, String reason) {
        for (DownloadListener listener : getListeners()) {
            listener.onFailed(fileName, reason);
        }
    }

    private void notifyProgress(String fileName) {
        for (DownloadListener listener : getListeners()) {
            listener.onProgress(fileName);
        }
    }

    private void postDone() {
        executor.execute(this::notifyDownloadsDone);
    }

    private void postFailed(String fileName, String reason) {
        executor.execute(() -> notifyFailed(fileName, reason));
    }

    private void postProgress(String fileName) {
        executor.execute(() -> notifyProgress(fileName));
    }

    public void download(ArrayList<SyncFile> files) {
        executorService.execute(() -> downloadFiles(files));
    }

    public interface DownloadListener {

        void onFailed(String fileName, String reason);

        void onFinished();

        void onProgress(String fileName);
    }
}
