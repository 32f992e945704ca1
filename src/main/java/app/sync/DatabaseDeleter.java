/*
 * Deletes a named database file with its SQLite side files, its media folder and its metadata row
 * on executorService, then tells DeleteListeners through executor. deleteDatabase queues
 * removeDatabaseFiles. That method calls MediaFileManager.deleteMediaEntry synchronously on the
 * same worker and drops the entry through the AppMetaDatabase dao.
 */
package app.sync;

import android.content.Context;

import java.io.File;

import logging.Log2;
import org.eu.thedoc.basemodule.common.AsyncNotifier;
import org.eu.thedoc.shelper.zenleren.utils.database.AppMetaDatabase;

public class DatabaseDeleter extends AsyncNotifier<DatabaseDeleter.DeleteListener> {
    private final Context context;
    private final File dbDir;
    private final MediaFileManager mediaFileManager;

    public DatabaseDeleter(Context context) {
        this.context = context;
        this.dbDir = new File(context.getFilesDir(), "//DB//");
        mediaFileManager = new MediaFileManager(context);
    }

    /**
     * Nothing else is touched unless the main file delete succeeds. Only then do side-file, media
     * and metadata removal follow and onDeleted is posted.
     */
    private void removeDatabaseFiles(String filename, AppMetaDatabase appMetaDatabase) {
        File db = new File(dbDir, filename);
        File db_journal = new File(dbDir, filename + "-journal");
        File db_shm = new File(dbDir, filename + "-shm");
        File db_wal = new File(dbDir, filename + "-wal");

        try {
            if (db.delete()) {
                // Side-file delete results are ignored, so a missing -journal, -shm or -wal file
                // does not stop the rest.
                db_journal.delete();
                db_shm.delete();
                db_wal.delete();

                // deleteMediaEntry returns false both when no folder exists and when deleting it
                // fails, so the result is only logged and never fails the delete.
                if (mediaFileManager.deleteMediaEntry(filename))
                    Log2.debug("deleted media folder for %s", filename);

                appMetaDatabase.getMetaDao().deleteByName(filename);
                postDeleted(filename);
            } else {
                postMessage("Can't delete database");
            }
        }catch (Throwable throwable) {
            Log2.error(throwable);
            postMessage(throwable.getLocalizedMessage());
        }
    }

    private void notifyDeleted(String filename) {
        for (var l : getListeners())
            l.onDeleted(filename);
    }

    private void postDeleted(String filename) {
        executor.execute(() -> notifyDeleted(filename));
    }


    public void deleteDatabase(AppMetaDatabase appMetaDatabase, String filename) {
        executorService.execute(() -> removeDatabaseFiles(filename, appMetaDatabase));
    }

    public interface DeleteListener extends MessageListener {
        void onDeleted(String filename);
    }
}
