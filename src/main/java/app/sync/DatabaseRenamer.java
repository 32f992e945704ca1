/*
 * Renames a database file, its media folder when one exists, and its metadata entry on
 * executorService. It then posts onRenamed or a message through executor. renameDatabase only
 * queues renameDatabaseFiles.
 */
package app.sync;

import android.content.Context;

import java.io.File;

import logging.Log2;
import org.eu.thedoc.basemodule.common.AsyncNotifier;
import org.eu.thedoc.shelper.zenleren.utils.database.AppMetaDatabase;

public class DatabaseRenamer extends AsyncNotifier<DatabaseRenamer.RenameListener> {
    private final Context context;
    private final File dbDir;

    public DatabaseRenamer(Context context) {
        this.context = context;
        this.dbDir = new File(context.getFilesDir(), "//DB//");
    }

    private void notifyRenamed(String oldName, String newName) {
        for (RenameListener l : getListeners())
            l.onRenamed(oldName, newName);
    }


    /**
     * The target name is checked before renameTo, so an existing target is reported as already
     * existing instead of being handed to renameTo. Any false result from renameTo, such as for a
     * missing oldName, gives "Can't rename".
     */
    private void renameDatabaseFiles(String oldName, String newName, AppMetaDatabase appMetaDatabase) {
        File oldDB = new File(dbDir, oldName);
        File newDB = new File(dbDir, newName);

        String error = null;

        if (newDB.exists())
            error = "Database already exists";

        if (error == null && oldDB.renameTo(newDB)) {

            // Rename the media folder too
            var mediaDir = new File(context.getFilesDir(), "//Media//");
            var oldMediaDb = new File(mediaDir, oldName);
            var newMediaDb = new File(mediaDir, newName);
            // A missing or unrenamable media folder does not fail the rename. Only a successful
            // rename is logged, and the metadata and listeners are updated either way.
            if (oldMediaDb.exists())
                if (oldMediaDb.renameTo(newMediaDb))
                    Log2.debug("> renamed media folder");
            // Metadata is renamed only after the file rename has succeeded, so a failed rename
            // leaves the entry under oldName.
            appMetaDatabase.getMetaDao().renameDatabase(oldName, newName);
            postRenamed(oldName, newName);
        } else {
            if (error == null) {
                error = "Can't rename";
            }
            postMessage(error);
        }
    }

    private void postRenamed(String oldName, String newName) {
        executor.execute(() -> notifyRenamed(oldName, newName));
    }


    public void renameDatabase(AppMetaDatabase appMetaDatabase, String oldName, String newName) {
        executorService.execute(() -> renameDatabaseFiles(oldName, newName, appMetaDatabase));
    }

    public interface RenameListener extends MessageListener {
        void onRenamed(String oldName, String newName);
    }
}
