/*
 * Lists the files in the app's DB folder, leaving out SQLite side files, for callers already on a
 * worker thread. Nothing is posted to listeners.
 */
package app.sync;

import android.content.Context;

import androidx.annotation.WorkerThread;

import java.io.File;
import java.io.FileFilter;

import org.eu.thedoc.basemodule.common.AsyncNotifier;

public class DatabaseFileLister extends AsyncNotifier<AsyncNotifier.MessageListener> {
    private final Context context;
    private final File dbDir;

    public DatabaseFileLister(Context context) {
        super();
        this.context = context;
        this.dbDir = new File(context.getFilesDir() , "//DB//");
    }

    // Skips SQLite side files
    private static boolean isDatabaseFile(File file) {
        // Matching is by path suffix, so "notes-wal" is skipped while "notes" and "notes.db" are
        // both kept.
        return !file.getPath().endsWith("-shm")
                && !file.getPath().endsWith("-wal")
                && !file.getPath().endsWith("-journal");
    }

    @WorkerThread
    public File[] listDatabaseFiles() {
        FileFilter fileFilter = file -> isDatabaseFile(file);
        // File.listFiles returns null rather than an empty array when the folder is missing or
        // cannot be read.
        return dbDir.listFiles(fileFilter);
    }
}
