/*
 * Holds a single Room AppMetaDatabase named meta for the whole process, created lazily with
 * double-checked locking; unlike DatabaseClient it never switches or closes its database.
 */
package app.database;

import android.content.Context;

import androidx.room.Room;

import logging.Log2;

import org.eu.thedoc.shelper.zenleren.utils.database.AppMetaDatabase;

public class MetaDatabaseClient {
    private static volatile MetaDatabaseClient instance;
    private final AppMetaDatabase database;

    private MetaDatabaseClient(Context context) {

        Log2.debug("> new AppMetaDatabaseClient");
        // A schema version change without a matching migration drops and recreates the tables,
        // losing the stored rows.
        database = Room.databaseBuilder(context, AppMetaDatabase.class, "meta")
                .fallbackToDestructiveMigration()
                .build();
    }

    public static MetaDatabaseClient getInstance(Context context) {
        if (instance == null) {
            synchronized (MetaDatabaseClient.class) {
                if (instance == null) {
                    instance = new MetaDatabaseClient(context);
                }
            }
        }
        return instance;
    }


    public AppMetaDatabase getDatabase() {
        return database;
    }

}
