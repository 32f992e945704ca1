/*
 * Sets the icon name on one database's metadata entry on executorService and reports through
 * executor. RowUpdateListeners get onUpdated on success; otherwise they get a message naming the
 * database.
 */
package app.sync;

import logging.Log2;
import org.eu.thedoc.basemodule.common.AsyncNotifier;
import org.eu.thedoc.shelper.zenleren.utils.database.AppMetaDatabase;

public class DatabaseRowUpdater extends AsyncNotifier<DatabaseRowUpdater.RowUpdateListener> {
    private void notifyUpdated() {
        for (var l : getListeners())
            l.onUpdated();
    }

    private void updateIcon(AppMetaDatabase appMetaDatabase, String dbName, String iconName) {
        // Only exactly one updated row counts as success.
        var updatedRows = appMetaDatabase.getMetaDao().updateIcon(dbName, iconName);
        Log2.debug("id %s",updatedRows);
        if (updatedRows == 1) {
            postUpdated();
        } else {
            // Both zero rows, as for an unknown dbName, and more than one row land here.
            postMessage("Cant update " + dbName);
        }
    }


    private void postUpdated() {
        executor.execute(this::notifyUpdated);
    }

    public void updateIconAsync(AppMetaDatabase appMetaDatabase, String dbName, String iconName) {
        executorService.execute(() -> updateIcon(appMetaDatabase, dbName, iconName));
    }


    public interface RowUpdateListener extends MessageListener {
        void onUpdated();
    }

}
