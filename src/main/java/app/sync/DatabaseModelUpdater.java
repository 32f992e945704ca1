/*
 * Writes a changed DatabaseModel through the metadata dao on executorService and reports back
 * through executor. Listeners get onModelUpdated when the dao reports exactly one changed row;
 * otherwise they get a message naming the model.
 */
package app.sync;

import sg.DatabaseModel;
import org.eu.thedoc.basemodule.common.AsyncNotifier;
import org.eu.thedoc.shelper.zenleren.utils.database.AppMetaDatabase;

public class DatabaseModelUpdater extends AsyncNotifier<DatabaseModelUpdater.ModelUpdateListener> {

    private void notifyUpdated() {
        for (var l : getListeners())
            l.onModelUpdated();
    }

    private void updateModel(AppMetaDatabase appMetaDatabase, DatabaseModel databaseModel) {
        var status = appMetaDatabase.getMetaDao().update(databaseModel);
        // A count of 0 or of more than 1 ends as the failure message.
        if (status == 1) {
            postUpdated();
        } else {
            postMessage("Cant update databaseModel " + databaseModel.getName());
        }
    }


    private void postUpdated() {
        executor.execute(this::notifyUpdated);
    }


    public void updateDatabaseModel(AppMetaDatabase appMetaDatabase,
                                    DatabaseModel databaseModel) {
        executorService.execute(() -> updateModel(appMetaDatabase, databaseModel));
    }

    public interface ModelUpdateListener extends MessageListener {
        public void onModelUpdated();

    }
}
