package app.sync;

import logging.Log2;
import org.eu.thedoc.basemodule.common.AsyncNotifier;
import org.eu.thedoc.shelper.zenleren.utils.database.AppMetaDatabase;

public class DatabaseRowUpdater extends AsyncNotifier<DatabaseRowUpdater.RowUpdateListener> {
    private void notifyUpdated() {
        for (var l : getListeners())
            l.onUpdated();
    }

    private void updateField(AppMetaDatabase appMetaDatabase, String dbName, String iconName) {
        // Despite its name, id is compared as an updated-row count. Only exactly one row counts as
        // success.
        var id = appMetaDatabase.getMetaDao().updateIcon(dbName, iconName);
        Log2.debug("id %s",id);
        if (id == 1) {
            postUpdated();
        } else {
            postMessage("Cant update " + dbName);
        }
    }


    private void postUpdated() {
        executor.execute(this::notifyUpdated);
    }

    public void updateFieldAsync(AppMetaDatabase appMetaDatabase, String dbName, String iconName) {
        // Runs on executorService, and the result reaches listeners through executor.
        executorService.execute(() -> updateField(appMetaDatabase, dbName, iconName));
    }


    public interface RowUpdateListener extends MessageListener {
        void onUpdated();
    }

}
