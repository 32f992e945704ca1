/*
 * Deletes server files on the inherited executorService and reports each outcome to DeleteListener
 * objects through the inherited executor. deleteFiles only queues the work, and performDeletes
 * then walks the list. Each file is handled on its own, so one failure does not stop the rest.
 * Listeners get onDeleted or onDeleteFailed per file, and no event marks the end of the batch.
 */
package app.sync2;

import android.content.Context;

import com.dropbox.core.DbxException;

import java.io.File;
import java.util.ArrayList;

import logging.Log2;

import com.dropbox.core.v2.DbxClientV2;

import model.SyncFile;

import org.eu.thedoc.basemodule.common.ListenerRegistry;

public class RemoteDeleter extends ListenerRegistry<RemoteDeleter.DeleteListener> {

    private final Context context;
    private final File dbDir;
    private final DbxClientV2 dropboxClient;

    public RemoteDeleter(Context context, DbxClientV2 dropboxClient) {
        this.context = context;
        dbDir = new File(context.getFilesDir(), "//DB//");
        this.dropboxClient = dropboxClient;
    }

    /**
     * The server path is the entry's path behind a leading slash. For example, a database named
     * notes.db is deleted at /notes.db. A listener hears onDeleted only after deleteV2 returns
     * without throwing.
     */
    private void performDeletes(ArrayList<SyncFile> files) {
        for (SyncFile syncFile : files) {
            Log2.warn("Deleting %s", syncFile.getName());
            try {
                String filePath = syncFile.getPath();
                Log2.info("Status for %s %s", syncFile, dropboxClient.files().deleteV2(
                        "/" + filePath).toString());
                postDeleted(syncFile.getName());
            } catch (DbxException | NullPointerException e) {
                Log2.error(e);
                postFailed(syncFile.getName(), e.toString());
            }
        }
    }

    private void notifyFailed(String fileName, String reason) {
        for (DeleteListener listener : getListeners()) {
            listener.onDeleteFailed(fileName, reason);
        }
    }

    private void notifyDeleted(String fileName) {
        for (DeleteListener listener : getListeners()) {
            listener.onDeleted(fileName);
        }
    }

    private void postFailed(String fileName, String reason) {
        executor.execute(() -> notifyFailed(fileName, reason));
    }

    private void postDeleted(String fileName) {
        executor.execute(() -> notifyDeleted(fileName));
    }

    public void deleteFiles(ArrayList<SyncFile> files) {
        // Returns at once, and all deletes run later on the executor service.
        executorService.execute(() -> performDeletes(files));
    }

    public interface DeleteListener {

        void onDeleted(String fileName);

        void onDeleteFailed(String fileName, String reason);
    }
}
