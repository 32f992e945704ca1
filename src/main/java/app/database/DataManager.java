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
    private final Context context;
    private final InsertPresenter bookStore;
    private final UpdatePresenter tagStore;
    private final DatabaseModelUpdater lessonStore;
    private final DatabaseListSaver historyStore;
    private final QuestionPresenter categoryStore;
    private final DeletePresenter catalog;
    private final DatabaseFileLister settingsStore;
    private final BookmarkPresenter folderStore;
    private final DatabaseRowUpdater progressStore;
    private final DatabaseRenamer importer;
    private final DatabaseDeleter exporter;
    private final DatabaseSyncer itemStore;
    private final DiffPresenter searchIndexer;
    private final HistoryPresenter indexer;
    private final SyncPresenter syncer;

    public DataManager(Context context) {
        this.context = context;
        bookStore = new InsertPresenter();
        catalog = new DeletePresenter();
        categoryStore = new QuestionPresenter(context);
        tagStore = new UpdatePresenter();
        folderStore = new BookmarkPresenter();
        indexer = new HistoryPresenter();
        syncer = new SyncPresenter();
        searchIndexer = new DiffPresenter();
        itemStore = new DatabaseSyncer(context);
        historyStore = new DatabaseListSaver();
        settingsStore = new DatabaseFileLister(context);
        lessonStore = new DatabaseModelUpdater();
        progressStore = new DatabaseRowUpdater();
        exporter = new DatabaseDeleter(context);
        importer = new DatabaseRenamer(context);
    }

    /**
     * Opens a separate, uncached client on each call, e.g. name "bio.db" at <filesDir>/DB/bio.db;
     * the caller must close it.
     */
    public static AppDatabase openDatabase(Context context, String name) {
        return DatabaseClient.create(context,
                new File(context.getFilesDir(), "/DB/" + name).getAbsolutePath()
        ).getDatabase();
    }

    /**
     * Like the other per-database calls, this may close a database previously returned by
     * getDatabase.
     */
    public void indexDatabase(String name) {
        searchIndexer.indexDatabase(getDatabase(name));
    }

    /**
     * Goes through the single cached client: asking for another name closes the database returned
     * earlier, so handles for two names cannot be held at once.
     */
    public AppDatabase getDatabase(String db) {
        // The leading slash in "/DB/" still yields a path under filesDir; the absolute path is the
        // cache key in DatabaseClient.
        File store = new File(context.getFilesDir(), "/DB/" + db);

        return DatabaseClient.getInstance(context,
                store.getAbsolutePath()).getDatabase();
    }

    public DiffPresenter getSearchIndexer() {
        return searchIndexer;
    }

    public DatabaseDeleter getExporter() {
        return exporter;
    }

    public DeletePresenter getCatalog() {
        return catalog;
    }

    public HistoryPresenter getIndexer() {
        return indexer;
    }

    public QuestionPresenter getCategoryStore() {
        return categoryStore;
    }

    public InsertPresenter getBookStore() {
        return bookStore;
    }

    public void updateIndex(String dbName) {
        indexer.updateIndex(getDatabase(dbName));
    }

    /**
     * The meta database is a separate singleton and is unaffected when the per-name database
     * switches.
     */
    public AppMetaDatabase getMetaDatabase() {
        return MetaDatabaseClient.getInstance(context)
                .getDatabase();
    }

    public DatabaseRenamer getImporter() {
        return importer;
    }

    public DatabaseSyncer getItemStore() {
        return itemStore;
    }

    public BookmarkPresenter getFolderStore() {

        return folderStore;
    }

    public DatabaseModelUpdater getLessonStore() {
        return lessonStore;
    }

    public DatabaseRowUpdater getProgressStore() {
        return progressStore;
    }

    public UpdatePresenter getTagStore() {
        return tagStore;
    }

    public void storeList(ArrayList<DatabaseModel> dbs) {
        // Saves the list into the meta database, not a per-name one.
        historyStore.saveModels(getMetaDatabase(), dbs);
    }

    public void addEntry(String db, String category,
                         String articleEntry) {
        bookStore.insert(getDatabase(db), category, articleEntry);
    }

    public void applyDiff(String db, HistoryPresenter.Diff diff) {
        indexer.applyDiff(getDatabase(db), diff);
    }

    public void insertItem(Long categoryId, String db, String field, String value) {

        // Arguments are passed on reordered: database first, then categoryId, field and value.
        tagStore.update(getDatabase(db), categoryId, field, value);
    }

    /**
     * Counts the journal entries of the database off the main thread; the callback runs on the
     * main thread.
     */
    public void countJournalEntries(String db, MediaFileLister.CountCallback callback) {
        TaskExecutors executors = TaskExecutors.getInstance();
        executors.getIoExecutor().execute(() -> {
            int count = getDatabase(db).getJournalDao().count();
            executors.getMainExecutor().execute(() -> callback.onCount(count));
        });
    }

}
