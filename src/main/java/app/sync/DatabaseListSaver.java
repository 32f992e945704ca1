/*
 * Inserts a list of DatabaseModel rows through the metadata dao on executorService. Nothing is
 * posted back to listeners, so callers get no success or failure signal.
 */
package app.sync;

import java.util.ArrayList;

import sg.DatabaseModel;
import org.eu.thedoc.basemodule.common.AsyncNotifier;
import org.eu.thedoc.shelper.zenleren.utils.database.AppMetaDatabase;

public class DatabaseListSaver extends AsyncNotifier<AsyncNotifier.MessageListener> {
    /**
     * The typed list reaches insertAll as a raw ArrayList.
     */
    private static void saveList(AppMetaDatabase appMetaDatabase, ArrayList arrayList) {
        appMetaDatabase.getMetaDao().insertAll(arrayList);
    }

    public void saveModels(AppMetaDatabase appMetaDatabase ,ArrayList<DatabaseModel> databaseModels) {
        executorService.execute(() ->
                saveList(appMetaDatabase ,databaseModels)
        );
    }
}
