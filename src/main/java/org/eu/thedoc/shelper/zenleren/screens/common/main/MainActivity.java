/*
 * Hosts the main screen, which shows a paged list of question items from one selected database and
 * tracks a current id and its list position. Each database's current id and index are kept in two
 * preference id stores ("_databases_cid" and "_databases_cid_index"), keyed by database name. They
 * are read on a fresh start or a database switch and written back on stop or a switch. The
 * activity registers itself with the presenter and the helper listeners in onStart and unregisters
 * in onStop. Page loads report back through onPageLoadComplete, which uses one-shot flags to
 * restore the id or scroll position after a start or switch.
 */
package org.eu.thedoc.shelper.zenleren.screens.common.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.view.Menu;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.LiveData;
import androidx.paging.PagingData;

import java.util.ArrayList;

import base.BaseActivity;

import callbacks.ActivityCallbacks;
import callbacks.DatabaseCallbacks;
import callbacks.PagingCallbacks;
import callbacks.FragmentController;

import ui.ContentCallbacks;
import ui.MainPresenter;

import org.eu.thedoc.fonts.utils.FontListDownloadUseCase;
import org.eu.thedoc.shelper.zenleren.R;

import helpers.FontHelper;

import bookmarks.BookmarkController;

import logging.AppLogger;
import csvimport.FileImportUseCase;
import navigation.NavigationHelper;
import preferences.PreferenceStore;
import results.ActivityResultHandler;
import repository.DatabaseRepository;
import settings.SettingsHelper;
import helpers.DataHelper;
import bookmarks.ObserverHub;
import models.QuestionItem;
import database.LocalDatabase;
import app.dialog.DialogBuilder;

public class MainActivity extends BaseActivity implements MainPresenter.View, ContentCallbacks, PagingCallbacks.Listener, DatabaseCallbacks, ActivityCallbacks, ObserverHub.Listener, BookmarkController.Listener, FontHelper.Listener {

    /**
     * True between a first back press at the root and either a second press or the 2000 ms timer
     * posted in onBackPressed.
     */
    private boolean backPressedOnce;
    private String sortString;
    private String searchString;
    private String selectedDatabase;
    private boolean sortBoolean;
    /**
     * When true, the next completed page load picks a current id through requestPage, because no
     * positive id was stored; onPageLoadComplete then clears it.
     */
    private boolean needsIdRestore;
    /**
     * When true, the next completed page load scrolls to currentIdIndex once and clears the flag.
     */
    private boolean shouldScrollToIndex;
    private long currentId;
    /**
     * List position of currentId, recomputed from the presenter before it is persisted in onStop
     * and onDatabaseChanged.
     */
    private int currentIdIndex;
    /**
     * Set when a fresh start begins the CSV import, so that the first onStart skips
     * databaseRepository.reload(); onStart then clears it.
     */
    private boolean loadOnStart;
    private LiveData<PagingData<QuestionItem>> pagedData;

    NavigationHelper navigationHelper;
    PagingCallbacks currentIdManager;
    MainPresenter presenter;
    PreferenceStore preferenceStore;
    FragmentController fragmentController;
    ActivityResultHandler activityResultHandler;
    FileImportUseCase csvImporter;
    DatabaseRepository databaseRepository;
    BookmarkController bookmarkController;
    ObserverHub observerHub;
    SettingsHelper settingsHelper;
    FontHelper fontHelper;
    DataHelper dataHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.d("onCreate");

        navigationHelper = component().navigationHelper();
        presenter = component().presenterFactory().create(null);
        currentIdManager = component().currentIdManager();
        preferenceStore = component().preferenceStore();
        fragmentController = component().fragmentController();
        activityResultHandler = component().activityResultHandler();
        databaseRepository = component().databaseRepository();
        csvImporter = component().csvImporter();
        bookmarkController = databaseRepository.bookmarkController();
        observerHub = databaseRepository.observerHub();
        settingsHelper = databaseRepository.settingsHelper();
        fontHelper = databaseRepository.fontHelper();
        dataHelper = databaseRepository.dataHelper();
        setContentView(presenter.getView());
        setupToolbar(presenter.getToolbar(), getString(R.string.app_name), true);
        presenter.attach(this);

        // On restore, the string fields are overwritten only when their keys hold non-null values;
        // the boolean, long and int reads fall back to false and 0 when a key is missing.
        if (savedInstanceState != null) {
            AppLogger.d("Restoring saved instance state");
            if (savedInstanceState.getString("selected-database") != null) {
                selectedDatabase = savedInstanceState.getString("selected-database");
            }
            if (savedInstanceState.getString("sort-string") != null) {
                sortString = savedInstanceState.getString("sort-string");
            }
            if (savedInstanceState.getString("search-string") != null) {
                searchString = savedInstanceState.getString("search-string");
            }
            sortBoolean = savedInstanceState.getBoolean("sort-boolean");
            currentId = savedInstanceState.getLong("current-id");
            currentIdIndex = savedInstanceState.getInt("current-id-index");

            AppLogger.i("> restoring sortBoolean: %s, sortString: %s, searchString %s", sortBoolean, sortString, searchString);
        } else {
            AppLogger.d("Fresh Start");

            // Without saved state, the database name comes from settings (default "MyDB"), and its
            // id and index come from the per-database stores, each defaulting to 0.
            selectedDatabase = preferenceStore.settings().getString("selectedDatabase", "MyDB");

            currentId = preferenceStore.idStore("_databases_cid").getLong(selectedDatabase, 0L);

            currentIdIndex = preferenceStore.idStore("_databases_cid_index").getInt(selectedDatabase, 0);

            // The import starts only while the "CSV_Import_Initiated" setting is false; nothing in
            // this class sets that setting.
            if (!preferenceStore.settings().getBoolean("CSV_Import_Initiated", Boolean.FALSE)) {
                loadOnStart = true;
                csvImporter.importCsv();
            }

            navigationHelper.resetNavigation();
        }

        // This check also covers a restored name. A database that no longer exists falls back to
        // "MyDB", with the id and index stored for "MyDB".
        if (!databaseRepository.exists(selectedDatabase)) {
            selectedDatabase = "MyDB";
            currentId = preferenceStore.idStore("_databases_cid").getLong(selectedDatabase, 0L);
            currentIdIndex = preferenceStore.idStore("_databases_cid_index").getInt(selectedDatabase, 0);
        }

        // For example, a stored id of 0 and an index of 12 give needsIdRestore true and
        // shouldScrollToIndex true, so the first page load chooses an id and scrolls to row 12.
        needsIdRestore = currentId <= 0;
        shouldScrollToIndex = currentIdIndex > 0;

        AppLogger.i("got selectedDB %s with currentID %s with index %s with loadIndex %s, scrollIndex %s", selectedDatabase, currentId, currentIdIndex, needsIdRestore, shouldScrollToIndex);

        // Pages start unfiltered with an empty query; every emission of the LiveData goes to
        // onPagingDataReceived while this activity's lifecycle is active.
        pagedData = databaseRepository.loadPages(selectedDatabase, "", false, "onCreate", true);
        pagedData.observe(this, this::onPagingDataReceived);

        new FontListDownloadUseCase(this).fetchFonts(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_main_activity, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The observer is removed before repository cleanup, and every helper reference is then
        // dropped, so no method that uses them may run after onDestroy.
        if (pagedData != null && pagedData.hasObservers()) {
            AppLogger.i("clearing observers on paged list QA");
            pagedData.removeObservers(this);
            pagedData = null;
        }

        databaseRepository.cleanup();

        presenter = null;
        currentIdManager = null;
        fragmentController = null;
        bookmarkController = null;
        observerHub = null;
        navigationHelper = null;
        activityResultHandler = null;
        csvImporter = null;
        databaseRepository = null;
        settingsHelper = null;
        fontHelper = null;
        dataHelper = null;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        AppLogger.d("Saving instance state");

        outState.putString("selected-database", selectedDatabase);
        outState.putLong("current-id", currentId);
        outState.putInt("current-id-index", currentIdIndex);
        outState.putString("sort-string", sortString);
        outState.putString("search-string", searchString);
        outState.putBoolean("sort-boolean", sortBoolean);

        // The bundle is written into a Parcel only to measure its size. Above 300000 bytes the
        // whole bundle is cleared, including the superclass's saved state, and the Parcel is
        // recycled in either case.
        Parcel parcel = Parcel.obtain();

        parcel.writeBundle(outState);

        if (parcel.dataSize() > 300000) {
            AppLogger.w("Parcelable exceed 0.3 megabytes. clearing onsaveinstancestate");
            outState.clear();
        }

        parcel.recycle();
    }

    @Override
    protected void onStart() {
        AppLogger.d("onStart %s", this.hashCode());
        super.onStart();
        // Each registration here is matched by an unregistration in onStop, so listener callbacks
        // arrive only while the activity is started.
        presenter.register(this);
        currentIdManager.registerListener(this);
        bookmarkController.registerListener(this);
        observerHub.registerListener(this);
        fontHelper.registerListener(this);
        // The reload is skipped only on the first onStart after a fresh start that began the CSV
        // import.
        if (!loadOnStart) {
            databaseRepository.reload();
        } else {
            loadOnStart = false;
        }
    }

    @Override
    protected void onStop() {
        AppLogger.d("onStop");
        super.onStop();

        // The index is recomputed from the presenter before saving, so scrolling since the last
        // save is kept for the next start.
        currentIdIndex = presenter.getCurrentIndex(currentId);

        preferenceStore.idStore("_databases_cid").putLong(selectedDatabase, currentId);

        preferenceStore.idStore("_databases_cid_index").putInt(selectedDatabase, currentIdIndex);

        presenter.unregister(this);
        currentIdManager.unregisterListener(this);
        bookmarkController.unregisterListener(this);
        observerHub.unregisterListener(this);
        fontHelper.unregisterListener(this);
    }

    @Override
    public void setSearchActive(boolean active) {
        presenter.setSearchActive(active);
    }

    @Override
    public void setSortBoolean(Boolean sortBoolean) {
        this.sortBoolean = sortBoolean;
    }

    @Override
    public void setSearchString(String searchString) {
        AppLogger.i("setting searchString %s", searchString);
        this.searchString = searchString;
    }

    @Override
    public void setFilterState(boolean active, boolean reloadPages) {
        presenter.setFilterState(active, reloadPages);
    }

    @Override
    public void setScrollIndex(int index) {
        presenter.setScrollIndex(index);
    }

    @Override
    public String getSelectedDatabase() {
        return selectedDatabase;
    }

    @Override
    public void logMessage(String msg) {
        AppLogger.e(msg);
    }

    @Override
    public SearchView getSearchView() {
        return presenter.getSearchView();
    }

    @Override
    public void refreshList() {
        presenter.refresh();
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        presenter.setRefreshing(refreshing);
    }

    @Override
    public String getSortString() {
        return sortString;
    }

    @Override
    public void setSortString(String sortString) {
        this.sortString = sortString;
    }

    @Override
    public void onQueryChanged(String newQuery) {
    }

    @Override
    public void onSearchSuccess(LiveData<PagingData<QuestionItem>> pagingData, boolean shouldHighlight, String entryPoint) {
        AppLogger.i("got onSearchQADBUseCaseSuccess signal, called from %s", entryPoint);
        presenter.onSearchComplete();
    }

    @Override
    public FrameLayout getContentLayout() {
        return presenter.getContentLayout();
    }

    @Override
    public Boolean getSortBoolean() {
        return sortBoolean;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        activityResultHandler.handleResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackClicked() {
        onBackPressed();
    }

    @Override
    public void onBackRequested() {
        onBackPressed();
    }

    /**
     * Checks run in a fixed order: open drawers are closed first, then an active search is
     * cleared, then back is handled at the root (an empty back stack) with a double press, and
     * otherwise the request is handed to the fragment navigation.
     */
    @Override
    public void onBackPressed() {
        AppLogger.d("onBackPressed");

        int count = getSupportFragmentManager().getBackStackEntryCount();

        AppLogger.d("back stack count is %s", count);

        if (presenter.getOpenDrawerCount() != 0) {
            AppLogger.d("closing drawers..");
            presenter.closeDrawers(true, true);
        } else if (presenter.isSearchActive()) {
            presenter.clearSearch();
            showMessage("Clearing search..");
        } else if (count == 0) {
            if (backPressedOnce) {
                // The launch count is raised on each confirmed exit. For example, a stored 5
                // becomes 6, and 6 % 6 == 0 shows the rating dialog unless "user_rated_app" is
                // true; a stored 6 becomes 7 and the activity exits normally.
                Integer value = preferenceStore.settings().getLaunchCount();
                AppLogger.d("Got launch count %s", value);
                preferenceStore.settings().setLaunchCount(++value);
                if (value != 0 && value % 6 == 0 && !preferenceStore.settings().getBoolean("user_rated_app", Boolean.FALSE)) {
                    AppLogger.d("showing review dialog ... ");
                    DialogBuilder builder = new DialogBuilder(this);
                    builder.setTitle("Hey there!");
                    builder.setMessage("It takes lot of effort to maintain an android app. You can support me by rating the app in Play Store.");
                    builder.setPositiveButton("Rate", (dialog, which) -> onRateAppClicked(dialog, which));
                    builder.setNeutralButton("Rated Already", (dialog, which) -> onRateLaterClicked(dialog, which));
                    // The dialog cannot be dismissed, so the user must pick a button, and both
                    // buttons store "user_rated_app" as true and finish the activity.
                    builder.setCancelable(false);
                    builder.show();
                } else {
                    super.onBackPressed();
                }
            } else {
                // When the fragment controller reports it cannot handle back, the press ends here
                // without arming the double-press exit.
                if (!fragmentController.canHandleBack()) {
                    AppLogger.i("back consumed by fragment");
                    return;
                }
                backPressedOnce = true;
                showMessage("Press again to exit");
                // Posted on the main looper, so the flag is cleared on the UI thread that reads
                // it.
                new Handler(Looper.getMainLooper()).postDelayed(this::clearBackPressPending, 2000);
            }
        } else {
            // With fragments on the back stack, navigation goes back only when the fragment
            // controller allows it; otherwise the press is dropped.
            if (fragmentController.canHandleBack()) {
                navigationHelper.goBack();
            } else {
                AppLogger.i("Back consumed");
            }
        }
    }

    private void onRateAppClicked(DialogInterface dialogInterface, int i) {
        AppLogger.d("opening play store... ");
        component().openPlayStore();
        preferenceStore.settings().put("user_rated_app", Boolean.TRUE);
        finish();
    }

    private void onRateLaterClicked(DialogInterface dialogInterface, int i) {
        preferenceStore.settings().put("user_rated_app", Boolean.TRUE);
        finish();
    }

    private void clearBackPressPending() {
        backPressedOnce = false;
    }

    /**
     * Routes the id through currentIdManager rather than assigning the field; in this class
     * currentId changes only in onCreate, onDatabaseChanged and onCurrentIdChanged.
     */
    private void setCurrentId(long id) {
        currentIdManager.updateCurrentId(id);
    }

    @Override
    public void onIdSelected(long id) {
        currentIdManager.updateCurrentId(id);
        presenter.closeDrawers(false, true);
    }

    /**
     * Runs after each page load. The restore and scroll flags fire at most once per setting, while
     * selectId runs on every load so the current id stays selected as pages change.
     */
    private void onPageLoadComplete(long totalCount) {
        AppLogger.i("received onLoadComplete");

        if (needsIdRestore) {
            needsIdRestore = false;
            requestPage(this::setCurrentId);
        }

        if (shouldScrollToIndex) {
            AppLogger.i("shouldScrollToIndex %s > true", currentIdIndex);
            shouldScrollToIndex = false;
            presenter.scrollToIndex(true, currentIdIndex);
        }
        presenter.selectId(currentId);
    }

    /**
     * The outgoing database's id and index are saved before any switch. The switch happens when
     * the name differs, or when the current database is "MyDB" even if the name is the same.
     * Choosing any other database that is already selected only saves its state and returns.
     */
    @Override
    public void onDatabaseChanged(String databaseString) {
        AppLogger.i("onCurrentDBChange > %s", databaseString);

        currentIdIndex = presenter.getCurrentIndex(currentId);

        // save current id and index by currently displayed database
        component().preferenceStore().idStore("_databases_cid").putLong(selectedDatabase, currentId);

        component().preferenceStore().idStore("_databases_cid_index").putInt(selectedDatabase, currentIdIndex);

        if (!selectedDatabase.equals(databaseString) || selectedDatabase.equals("MyDB")) {
            AppLogger.i("changing database from %s to %s", selectedDatabase, databaseString);
            selectedDatabase = databaseString;
            currentId = component().preferenceStore().idStore("_databases_cid").getLong(selectedDatabase, 0L);
            currentIdIndex = component().preferenceStore().idStore("_databases_cid_index").getInt(selectedDatabase, 0);
            AppLogger.i("Got currentID %s with index %s", currentId, currentIdIndex);
        } else {
            return;
        }

        presenter.clearSearch();

        // These flags are only ever set to true here, so a flag still pending from an earlier load
        // stays pending.
        if (currentId <= 0) {
            needsIdRestore = true;
        }

        if (currentIdIndex > 0) {
            AppLogger.i("setting shouldScrollToIndex true, %s", currentIdIndex);
            shouldScrollToIndex = true;
        }

        // The new database reloads with an empty query, and the stored id, which may be 0, is
        // pushed through currentIdManager.
        databaseRepository.reloadPages(selectedDatabase, "", false, "onCurrentDBChange", true);
        currentIdManager.updateCurrentId(currentId);
    }

    @Override
    public String getSearchString() {
        return searchString;
    }

    @Override
    public void requestItemAt(long id, MainPresenter.PageCallback pageCallback) {
        presenter.requestItemAt(id, pageCallback);
    }

    @Override
    public void updateSearchState(boolean active, boolean collapsed) {
        presenter.updateSearchState(active, collapsed);
    }

    @Override
    public long getCurrentId() {
        return currentId;
    }

    /**
     * The page-load listener is set again on each emission, after the data has been submitted.
     */
    private void onPagingDataReceived(PagingData<QuestionItem> smartSearchPagingData) {
        presenter.submitData(smartSearchPagingData);
        presenter.setPageLoadListener(this::onPageLoadComplete);
    }

    @Override
    public void incrementCurrentId() {
        AppLogger.i("incrementing current ID");
        requestItem(getCurrentId(), this::onNextIdReceived);
    }

    /**
     * Non-positive ids are ignored, so the current id stays unchanged when no next item is
     * returned.
     */
    private void onNextIdReceived(long id) {
        AppLogger.i("nextID %s ", id);
        if (id > 0) {
            currentIdManager.updateCurrentId(id);
        }
    }

    @Override
    public void requestItem(long id, MainPresenter.PageCallback pageCallback) {
        presenter.requestItem(id, pageCallback);
    }

    public void requestPage(MainPresenter.PageCallback pageCallback) {
        presenter.requestPage(pageCallback);
    }

    /**
     * The single place where id changes reported by listeners reach the field; the presenter then
     * both selects and highlights the new id.
     */
    @Override
    public void onCurrentIdChanged(Long id) {
        currentId = id;
        presenter.selectId(currentId);
        presenter.highlightId(true, currentId);
        AppLogger.i("Setting currentID %s", id);
    }

    @Override
    public void onSearchQueryChanged(String databaseName, boolean b) {
        // The databaseName argument goes where the other reloadPages calls pass an empty string,
        // while the database loaded stays selectedDatabase.
        databaseRepository.reloadPages(selectedDatabase, databaseName, b, "onSearchingRDValues", false);
    }

    @Override
    public void onModifiedDatabases(ArrayList<LocalDatabase> modifiedDatabases) {
        AppLogger.i("Got %s modified databases on local storage", modifiedDatabases.size());
        databaseRepository.saveModifiedDatabases(modifiedDatabases);
    }

    @Override
    public void onBookmarkError(BookmarkController.Error error) {
        AppLogger.e(String.valueOf(error));

        // Only NO_BOOKMARKED_QUESTIONS gets a message and clears the bookmarks; any other error is
        // only logged.
        if (error.equals(BookmarkController.Error.NO_BOOKMARKED_QUESTIONS)) {
            showMessage("No Bookmarked Questions");
            presenter.clearBookmarks();
        }
    }
}
