/*
 * Gives one activity's screens a shared set of backup, restore, create, import and export-sharing
 * tasks. Each task is built from the context passed to the constructor on first request and then
 * reused.
 */
package backup;

import android.content.Context;

import app.sync.DatabaseCreator;
import app.transfer.BackupExporter;
import app.transfer.DatabaseImporter;
import app.transfer.DatabaseRestorer;
import app.transfer.ExportShareHelper;

/**
 * Holds the backup, restore, import and export tasks of one activity, so that its screens share
 * them.
 */
public class BackupContainer {
    private final Context context;
    private BackupExporter exporter;
    private DatabaseRestorer restorer;
    private DatabaseCreator creator;
    private DatabaseImporter importer;
    private ExportShareHelper shareHelper;

    public BackupContainer(Context context) {
        this.context = context;
    }

    /**
     * Created on first call and returned as the same instance afterwards. The other getters follow
     * the same pattern with their own field.
     */
    public BackupExporter getExporter() {
        if (exporter == null) {
            exporter = new BackupExporter(context);
        }
        return exporter;
    }

    public DatabaseRestorer getRestorer() {
        if (restorer == null) {
            restorer = new DatabaseRestorer(context);
        }
        return restorer;
    }

    public DatabaseCreator getCreator() {
        if (creator == null) {
            creator = new DatabaseCreator(context);
        }
        return creator;
    }

    public DatabaseImporter getImporter() {
        if (importer == null) {
            importer = new DatabaseImporter(context);
        }
        return importer;
    }

    public ExportShareHelper getShareHelper() {
        if (shareHelper == null) {
            shareHelper = new ExportShareHelper(context);
        }
        return shareHelper;
    }
}
