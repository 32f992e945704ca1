/*
 * Declares a Room database with the Question, JournalEntry and LogEntry entities at schema version
 * 2, and exposes a DAO for each. Room generates the implementation, and a version 1 file can only
 * be opened with a migration to version 2 in place.
 */
package org.eu.thedoc.shelper.zenleren.utils.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import app.journal.JournalDao;
import app.journal.JournalEntry;

import org.eu.thedoc.shelper.zenleren.models.question.Question;
import org.eu.thedoc.shelper.zenleren.models.question.QuestionDao;

import timestamps.LogDao;
import timestamps.LogEntry;

/**
 * One question database: a file in files/DB named after the database. Version 1 files hold only
 * the contacts table; AppMetaDatabase.migrations adds the journal and the log.
 */
@Database(entities = {Question.class, JournalEntry.class, LogEntry.class}, version = 2, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    public abstract QuestionDao getQuestionDao();

    public abstract JournalDao getJournalDao();

    public abstract LogDao getLogDao();
}
