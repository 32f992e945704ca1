/*
 * Gives app code one place to reach the per-deck Room databases, the shared meta database and a
 * fixed set of helper objects. The constructor builds every presenter and sync helper once, and
 * the getters hand out those same instances, so any state they keep is shared by all callers of
 * one DataManager. Methods that take a database name resolve it to a file under the app's files
 * directory in DB and pass the opened AppDatabase to a helper. Name lookups go through the single
 * shared DatabaseClient, so asking for a different name closes the database opened for the
 * previous one.
 */
package app.database;

import android.content.Context;

import app.zenleren.presenters.BookmarkPresenter;
import app.zenleren.presenters.DeletePresenter;
import app.zenleren.presenters.InsertPresenter;
import app.zenleren.presenters.QuestionPresenter;
import app.zenleren.presenters.UpdatePresenter;

import app.sync.DatabaseDeleter;
import app.sync.DatabaseFileLister;
import app.sync.DatabaseListSaver;
import app.sync.DatabaseModelUpdater;
import app.sync.DatabaseRenamer;
import app.sync.DatabaseRowUpdater;
import app.sync.DatabaseSyncer;
import app.sync.MediaFileLister;
import app.files.TaskExecutors;

import java.io.File;
import java.util.ArrayList;

import app.history.SyncPresenter;
import app.history.DiffPresenter;
import app.history.HistoryPresenter;

import org.eu.thedoc.shelper.zenleren.utils.database.AppDatabase;
import org.eu.thedoc.shelper.zenleren.utils.database.AppMetaDatabase;

import sg.DatabaseModel;

/**
 * for all database operations
 */
public class DataManager {
    /**
     * Used to locate the files directory and to build the Room clients; it is kept for the
     * manager's whole life.
     */
    private final Context context;
    private final InsertPresenter insertPresenter;
    private final UpdatePresenter updatePresenter;
    private final DatabaseModelUpdater modelUpdater;
    private final DatabaseListSaver listSaver;
    private final QuestionPresenter questionPresenter;
    private final DeletePresenter deletePresenter;
    private final DatabaseFileLister fileLister;
    private final BookmarkPresenter bookmarkPresenter;
    private final DatabaseRowUpdater rowUpdater;
    private final DatabaseRenamer renamer;
    private final DatabaseDeleter deleter;
    private final DatabaseSyncer databaseSyncer;
    private final DiffPresenter diffPresenter;
    private final HistoryPresenter historyPresenter;
    private final SyncPresenter syncPresenter;

    /**
     * All helpers are built eagerly here and never recreated, so every getter returns the object
     * made at construction.
     */
    public DataManager(Context context) {
        this.context = context;
        insertPresenter = new InsertPresenter();
        deletePresenter = new DeletePresenter();
        questionPresenter = new QuestionPresenter(context);
        updatePresenter = new UpdatePresenter();
        bookmarkPresenter = new BookmarkPresenter();
        historyPresenter = new HistoryPresenter();
        syncPresenter = new SyncPresenter();
        diffPresenter = new DiffPresenter();
        databaseSyncer = new DatabaseSyncer(context);
        listSaver = new DatabaseListSaver();
        fileLister = new DatabaseFileLister(context);
        modelUpdater = new DatabaseModelUpdater();
        rowUpdater = new DatabaseRowUpdater();
        deleter = new DatabaseDeleter(context);
        renamer = new DatabaseRenamer(context);
    }

    /**
     * Unlike getDatabase, this builds a new client on each call that is not stored in the shared
     * slot, so it stays open when other names are requested; nothing in this class closes it. For
     * name "a.db" the file is filesDir/DB/a.db, since java.io.File resolves the slash-led child
     * under the parent.
     */
    public static AppDatabase openDatabase(Context context, String name) {
        return DatabaseClient.create(context,
                new File(context.getFilesDir(), "/DB/" + name).getAbsolutePath()
        ).getDatabase();
    }

    /**
     * Like loadJournal and applyDiff, this resolves the name through getDatabase and hands the
     * database to the history helpers, switching the shared client when the name differs.
     */
    public void clearJournal(String name) {
        diffPresenter.clear(getDatabase(name));
    }

    /**
     * Returns the shared client's database; if the previous lookup used another name, that earlier
     * AppDatabase is closed first, so a reference kept from such a call must not be used
     * afterwards. Alternating between two names reopens a database on every switch.
     */
    public AppDatabase getDatabase(String db) {
        File store = new File(context.getFilesDir(), "/DB/" + db);

        return DatabaseClient.getInstance(context,
                store.getAbsolutePath()).getDatabase();
    }

    public DiffPresenter getDiffPresenter() {
        return diffPresenter;
    }

    public DatabaseDeleter getDeleter() {
        return deleter;
    }

    public DeletePresenter getDeletePresenter() {
        return deletePresenter;
    }

    public HistoryPresenter getHistoryPresenter() {
        return historyPresenter;
    }

    public QuestionPresenter getQuestionPresenter() {
        return questionPresenter;
    }

    public InsertPresenter getInsertPresenter() {
        return insertPresenter;
    }

    public void loadJournal(String dbName) {
        historyPresenter.loadJournal(getDatabase(dbName));
    }

    /**
     * The meta database is a separate singleton with no name, so getDatabase switching names never
     * closes it.
     */
    public AppMetaDatabase getMetaDatabase() {
        return MetaDatabaseClient.getInstance(context)
                .getDatabase();
    }

    public DatabaseRenamer getRenamer() {
        return renamer;
    }

    public DatabaseSyncer getDatabaseSyncer() {
        return databaseSyncer;
    }

    public BookmarkPresenter getBookmarkPresenter() {

        return bookmarkPresenter;
    }

    public DatabaseModelUpdater getModelUpdater() {
        return modelUpdater;
    }

    public DatabaseRowUpdater getRowUpdater() {
        return rowUpdater;
    }

    public UpdatePresenter getUpdatePresenter() {
        return updatePresenter;
    }

    /**
     * Writes the given models into the meta database, not into any per-name database.
     */
    public void storeList(ArrayList<DatabaseModel> dbs) {
        listSaver.saveModels(getMetaDatabase(), dbs);
    }

    /**
     * The question and answer go to the named database, and getDatabase runs on the calling thread
     * here.
     */
    public void insertQuestion(String db, String question,
                         String answer) {
        insertPresenter.insert(getDatabase(db), question, answer);
    }

    public void applyDiff(String db, HistoryPresenter.Diff diff) {
        historyPresenter.applyDiff(getDatabase(db), diff);
    }

    public void updateQuestion(Long questionId, String db, String question, String answer) {

        // Arguments are passed on reordered: database first, then questionId, question and answer.
        updatePresenter.update(getDatabase(db), questionId, question, answer);
    }

    /**
     * Counts the journal entries of the database off the main thread; the callback runs on the
     * main thread.
     */
    public void countJournalEntries(String db, MediaFileLister.CountCallback callback) {
        TaskExecutors executors = TaskExecutors.getInstance();
        executors.getIoExecutor().execute(() -> {
            // getDatabase runs on the IO thread here, so the shared client may switch to this name
            // while another thread still holds the previous database.
            int count = getDatabase(db).getJournalDao().count();
            // The count is read on the IO thread, and only the callback is posted to the main
            // executor so UI code can use the result.
            executors.getMainExecutor().execute(() -> callback.onCount(count));
        });
    }

}
