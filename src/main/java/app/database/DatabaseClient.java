/*
 * Keeps one open Room AppDatabase for one file path at a time and swaps it when another path is
 * requested. getInstance reuses the current client when the name matches and otherwise closes it
 * and builds a new one; create builds an independent client outside that slot.
 */
package app.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import logging.Log2;

import org.eu.thedoc.shelper.zenleren.utils.database.AppDatabase;
import org.eu.thedoc.shelper.zenleren.utils.database.AppMetaDatabase;

public class DatabaseClient {
    /**
     * Volatile so threads reading instance outside the lock see a fully built client.
     */
    private static volatile DatabaseClient instance;
    private final AppDatabase database;
    private final String databaseName;

    private DatabaseClient(final Context context, final String dbName) {

        Log2.debug("> new AppDatabaseClient %s", dbName);
        // Migrations and the trigger callback come from AppMetaDatabase even though the class
        // built is AppDatabase; TRUNCATE uses SQLite's rollback journal, truncated after each
        // transaction, instead of write-ahead logging.
        database = Room.databaseBuilder(context, AppDatabase.class, dbName)
                .setJournalMode(RoomDatabase.JournalMode.TRUNCATE)
                .addMigrations(AppMetaDatabase.migrations)
                .addCallback(AppMetaDatabase.triggerCallback)
                .build();
        databaseName = dbName;
    }

    public static DatabaseClient getInstance(Context context, String dbName) {

        DatabaseClient tmp = DatabaseClient.instance;
        // re-fresh instance
        if (tmp == null || tmp.getDatabaseName() == null || !tmp.getDatabaseName().equals(dbName)) {
            synchronized (DatabaseClient.class) {
                tmp = DatabaseClient.instance;

                // Checked again under the lock because another thread may have installed a client
                // for this name meanwhile.
                if (tmp == null || tmp.getDatabaseName() == null || !tmp.getDatabaseName().equals(dbName)) {

                    // Closing here invalidates the database any earlier caller got for the old
                    // name.
                    if (tmp != null) tmp.getDatabase().close();

                    tmp = new DatabaseClient(context, dbName);
                    DatabaseClient.instance = tmp;
                }
            }
        }
        return tmp;
    }

    public static DatabaseClient create(Context context, String dbName) {
        // always creates a new instance when called
        return new DatabaseClient(context, dbName);
    }


    public AppDatabase getDatabase() {
        return database;
    }

    public String getDatabaseName() {
        return databaseName;
    }
}
