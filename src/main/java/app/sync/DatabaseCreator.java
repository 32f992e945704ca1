/*
 * Creates an empty database file under the app's DB folder away from the calling thread, and
 * reports the outcome to registered CreateListeners. createDatabase queues createDatabaseFile on
 * executorService. That method checks for a name clash, creates the file, and then either posts
 * onCreated through executor or posts an error message.
 */
package app.sync;

import android.content.Context;

import java.io.File;

import org.eu.thedoc.basemodule.common.AsyncNotifier;

public class DatabaseCreator extends AsyncNotifier<DatabaseCreator.CreateListener> {
    private final File dbDir;

    public DatabaseCreator(Context context) {
        this.dbDir = new File(context.getFilesDir(), "//DB//");
    }


    /**
     * Each call posts exactly one outcome: onCreated on success, otherwise one message. A false
     * result from createNewFile and a thrown exception both end as messages; the exception case
     * carries the exception's text.
     */
    private void createDatabaseFile(String fileName) {
        File file = new File(dbDir, fileName);

        try {
            String error = null;

            if (file.exists())
                error = "Database already exists";

            // The existence check runs first, so createNewFile is never tried for a name that is
            // already taken.
            if (error == null && file.createNewFile())
                postCreated(fileName);
            else {
                if (error == null) {
                    error = "Can't create new database";
                }
                postMessage(error);
            }

        } catch (Exception e) {
            postMessage(e.toString());
        }
    }

    private void notifyCreated(String fileName) {
        for (var l : getListeners())
            l.onCreated(fileName);
    }

    private void postCreated(String fileName) {
        executor.execute(() -> notifyCreated(fileName));
    }


    public void createDatabase(String fileName) {
        executorService.execute(() -> createDatabaseFile(fileName));
    }


    public interface CreateListener extends MessageListener {
        void onCreated(String fileName);
    }
}
