/*
 * Declares the Room database of DatabaseModel rows at version 1. It also holds two static pieces
 * used when an AppDatabase file is opened: the migration from version 1 to 2, which creates the
 * journal and log tables, and an open callback that creates three triggers on contacts and the
 * single log row they update. The triggers and the migration share the NOW and NOW_MS expressions.
 */
package org.eu.thedoc.shelper.zenleren.utils.database;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import sg.DatabaseModel;
import sg.DatabaseModelDao;

/**
 * The list of question databases ("meta"). It also holds what DatabaseClient applies to each
 * AppDatabase: the migrations of older files and the callback that installs the journal triggers.
 */
@Database(entities = {DatabaseModel.class}, version = 1, exportSchema = false)
public abstract class AppMetaDatabase extends RoomDatabase {

    // Whole seconds times 1000, so this is in milliseconds but always ends in 000; the migration
    // uses it as the journal's column default.
    private static final String NOW = "(strftime('%s','now') * 1000)";
    // julianday counts days, and 2440587.5 is the Julian day of the Unix epoch; one day after it
    // gives 1 × 86400000 = 86400000, and fractions of a day keep the milliseconds.
    private static final String NOW_MS = "CAST((julianday('now') - 2440587.5) * 86400000 AS INTEGER)";

    public static final Migration[] migrations = {new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase db) {
            // IF NOT EXISTS lets the migration run on a file that already has these tables without
            // failing.
            db.execSQL("CREATE TABLE IF NOT EXISTS `journal` (`question_id` INTEGER NOT NULL, "
                    + "`new_question` TEXT, `new_answer` TEXT, `new_bookmark` INTEGER NOT NULL DEFAULT 0, "
                    + "`action` TEXT, `timestamp` INTEGER NOT NULL DEFAULT " + NOW + ", "
                    + "`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `question` TEXT NOT NULL, "
                    + "`answer` TEXT NOT NULL, `bookmark` INTEGER NOT NULL DEFAULT 0)");
            db.execSQL("CREATE TABLE IF NOT EXISTS `log` (`_id` INTEGER NOT NULL, "
                    + "`timestamp` INTEGER NOT NULL, PRIMARY KEY(`_id`))");
        }
    }};

    /**
     * Each change to contacts writes a journal row (the old values, and the new ones of an update)
     * and stamps the log row with the time in milliseconds. A file that has them already is only
     * read, so that opening it takes no write lock while another client may hold one.
     */
    public static final RoomDatabase.Callback triggerCallback = new RoomDatabase.Callback() {
        @Override
        public void onOpen(@NonNull SupportSQLiteDatabase db) {
            // Three triggers named journal_… plus one log row with id 1 add up to 4 on a file that
            // is already set up; a new file gives 0.
            try (Cursor cursor = db.query("SELECT (SELECT COUNT(*) FROM sqlite_master WHERE type = 'trigger' "
                    + "AND name LIKE 'journal_%') + (SELECT COUNT(*) FROM log WHERE _id = 1)")) {
                // Any other total falls through to the statements below, and those are safe to
                // repeat: IF NOT EXISTS skips triggers that are there, and INSERT OR IGNORE keeps
                // an existing log row and its time.
                if (cursor.moveToFirst() && cursor.getInt(0) == 4) return;
            }
            // The row starts at time 0, so the UPDATE in each trigger has a row to change.
            db.execSQL("INSERT OR IGNORE INTO log (_id, timestamp) VALUES (1, 0)");
            // Each trigger ends with this statement, so after any insert, update or delete the log
            // row holds the time of the last change.
            String stamp = "UPDATE log SET timestamp = " + NOW_MS + " WHERE _id = 1; ";
            db.execSQL("CREATE TRIGGER IF NOT EXISTS journal_insert AFTER INSERT ON contacts BEGIN "
                    + "INSERT INTO journal (question_id, question, answer, bookmark, action, timestamp) "
                    + "VALUES (NEW._id, NEW.question, NEW.answer, NEW.bookmark, 'insert', " + NOW_MS + "); "
                    + stamp + "END");
            // An update keeps both sides: the old question, answer and bookmark go in the base
            // columns and the new ones in the new_ columns.
            db.execSQL("CREATE TRIGGER IF NOT EXISTS journal_update AFTER UPDATE ON contacts BEGIN "
                    + "INSERT INTO journal (question_id, question, answer, bookmark, new_question, "
                    + "new_answer, new_bookmark, action, timestamp) VALUES (NEW._id, OLD.question, "
                    + "OLD.answer, OLD.bookmark, NEW.question, NEW.answer, NEW.bookmark, 'update', "
                    + NOW_MS + "); " + stamp + "END");
            db.execSQL("CREATE TRIGGER IF NOT EXISTS journal_delete AFTER DELETE ON contacts BEGIN "
                    + "INSERT INTO journal (question_id, question, answer, bookmark, action, timestamp) "
                    + "VALUES (OLD._id, OLD.question, OLD.answer, OLD.bookmark, 'delete', " + NOW_MS + "); "
                    + stamp + "END");
        }
    };

    public abstract DatabaseModelDao getMetaDao();
}
