/*
 * Scans local database files on a background executor and reconciles them with a metadata
 * database. Files that are new or whose modification time differs from the stored entry are
 * collected, metadata entries with no matching file are deleted, and each collected database is
 * opened to fill in its row count. Listeners receive the collected models through onSynced on the
 * inherited executor, while errors, stops and an empty scan are reported through postMessage.
 * startSync is the only public method here.
 */
package app.sync;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.WorkerThread;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;
import app.database.DataManager;
import sg.DatabaseModel;
import app.zenleren.presenters.CountPresenter;
import org.eu.thedoc.basemodule.common.AsyncNotifier;
import org.eu.thedoc.shelper.zenleren.utils.database.AppDatabase;
import org.eu.thedoc.shelper.zenleren.utils.database.AppMetaDatabase;

public class DatabaseSyncer extends AsyncNotifier<DatabaseSyncer.SyncCallback> {
    /**
     * Static, so one stop flag is shared by every instance; each sync clears it on start, and it
     * is checked once per scanned file, so a stop takes effect only during the comparison loop.
     */
    private static volatile boolean stopRequested;
    private final CountPresenter entryExtractor;
    private final DatabaseFileLister localStorage;
    private final File databaseDir;
    private final Context context;

    public DatabaseSyncer(Context context) {
        this.context = context;
        this.databaseDir = new File(context.getFilesDir(), "//DB//");
        this.localStorage = new DatabaseFileLister(context);
        this.entryExtractor = new CountPresenter();
    }

    private void notifyListeners(ArrayList<DatabaseModel> models) {
        for (SyncCallback listener : getListeners()) {
            listener.onSynced(models);
        }
    }

    private void syncDatabases(AppMetaDatabase database) {
        try {
            stopRequested = false;

            ArrayList<DatabaseModel> deviceDatabases = scanLocalFiles();

            // Returning here also skips stale-entry pruning, so metadata entries survive when no
            // files are found.
            if (deviceDatabases.isEmpty()) {
                postMessage("No databases in local storage");
                return;
            }

            ArrayList<DatabaseModel> validChangedDBs = new ArrayList<>();
            ArrayList<String> deviceDbNames = new ArrayList<>();

            // Collect databases that are new or whose modification time differs from the stored one
            for (DatabaseModel deviceDatabase : deviceDatabases) {
                if (stopRequested) {
                    Timber.w("stopped feed database");
                    stopRequested = false;
                    postMessage("Stopped task");
                    return;
                }

                // Every file name is recorded before any skip, so unchanged databases stay out of
                // the stale list built below.
                deviceDbNames.add(deviceDatabase.getName());
                DatabaseModel dbInMeta = database.getMetaDao().findByName(deviceDatabase.getName());

                if (dbInMeta == null) {
                    if (validChangedDBs.contains(deviceDatabase)) {
                        continue;
                    }
                } else {
                    if (dbInMeta.getLastModified().equals(deviceDatabase.getLastModified())) {
                        continue;
                    }
                    Timber.i("Doesnt match > load new data > "
                            + deviceDatabase.getName() + " " + deviceDatabase.getLastModified() + " - " + dbInMeta.getName() + " " + dbInMeta.getLastModified());

                    if (validChangedDBs.contains(deviceDatabase)) {
                        continue;
                    }

                    // A changed file keeps the icon and bookmark stored in its metadata entry.
                    deviceDatabase.setIcon(dbInMeta.getIcon());
                    deviceDatabase.setBookmark(dbInMeta.getBookmark());
                }

                validChangedDBs.add(deviceDatabase);
            }

            List<String> dbsInMetaTable = database.getMetaDao().getAllNames();
            // What remains are stored names with no matching file; removeAll drops every
            // occurrence of each device name.
            dbsInMetaTable.removeAll(deviceDbNames);

            for (String dbToRemove : dbsInMetaTable) {
                Timber.i("deleting stale entry > %s from database", dbToRemove);
                database.getMetaDao().deleteByName(dbToRemove);
            }

            for (DatabaseModel dbh : validChangedDBs) {
                Timber.i("processing %s", dbh.getName());
                AppDatabase openDatabase = DataManager.openDatabase(context, dbh.getName());
                try {
                    // A failure while counting is swallowed, leaving rows unset for that model,
                    // and the finally block still closes the database; an exception from
                    // openDatabase itself reaches the outer catch and ends the sync.
                    dbh.setRows(entryExtractor.count(openDatabase));
                } catch (Exception ignored) {
                } finally {
                    openDatabase.close();
                }
            }

            // Listeners hear nothing when every file matched its stored modification time.
            if (!validChangedDBs.isEmpty()) {
                notifyListenersAsync(validChangedDBs);
            }
        } catch (Exception e) {
            postMessage(e.toString());
        }
    }

    private void notifyListenersAsync(ArrayList<DatabaseModel> models) {
        // Delivery is queued on the inherited executor rather than run inside the sync task.
        executor.execute(() -> notifyListeners(models));
    }

    @WorkerThread
    private ArrayList<DatabaseModel> scanLocalFiles() {
        File[] files = localStorage.listDatabaseFiles();
        ArrayList<DatabaseModel> datalist = new ArrayList<>();
        // Each model gets the file's name, modification time and file URI; duplicates by
        // DatabaseModel equality are dropped.
        for (File file : files) {
            DatabaseModel dbStat = new DatabaseModel();
            dbStat.setName(file.getName());
            dbStat.setLastModified(file.lastModified());
            dbStat.setUri(String.valueOf(Uri.fromFile(file)));
            if (!datalist.contains(dbStat)) {
                datalist.add(dbStat);
            }
        }
        return datalist;
    }

    public void startSync(AppMetaDatabase database) {
        // Returns at once; results arrive later through onSynced or postMessage.
        executorService.execute(() -> syncDatabases(database));
    }

    public interface SyncCallback extends MessageListener {
        void onSynced(ArrayList<DatabaseModel> models);
    }
}
