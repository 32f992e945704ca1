package backup;

import android.content.Context;

import app.transfer.BackupExporter;
import app.transfer.DatabaseRestorer;

/**
 * Holds the backup and restore tasks of one activity, so that its screens share them.
 */
public class BackupContainer {
    private final Context context;
    private BackupExporter exporter;
    private DatabaseRestorer restorer;

    public BackupContainer(Context context) {
        this.context = context;
    }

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
}
