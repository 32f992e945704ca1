/*
 * Lazily builds one Room database file, named "font.db", that holds the FontModel table and hands
 * out its FontDao. getInstance is synchronized, so concurrent first calls still share a single
 * instance.
 */
package org.eu.thedoc.fonts.databases;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import org.eu.thedoc.fonts.models.FontDao;
import org.eu.thedoc.fonts.models.FontModel;

@Database(version = 1, entities = {FontModel.class}, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    private static AppDatabase instance;

    public static synchronized AppDatabase getInstance(Context context) {
        String DATABASE_NAME = String.format("%s.%s", "font", "db");
        if (instance == null) {
            // The application context is used so the singleton does not keep the caller's context
            // alive. fallbackToDestructiveMigration drops and recreates the tables when the
            // version changes and no migration exists, which loses the cached font list.
            instance = Room.databaseBuilder(context.getApplicationContext(),
                            AppDatabase.class, DATABASE_NAME)
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return instance;
    }

    public abstract FontDao getFontDao();
}
