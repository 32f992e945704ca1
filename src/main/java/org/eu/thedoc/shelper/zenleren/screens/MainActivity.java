/*
 * Hosts the app's main screen: it builds a MainScreenImpl view, restores bundled data on a first
 * run, opens the database list and keeps the search and sort state that hosted screens read and
 * write through the Router, DialogHost, ContainerProvider and ChangelogDataSource methods. Sort
 * string and sort direction are also written to settings, while search text and the question flag
 * survive only through the saved instance state as Gson JSON. Each onStart registers for screen
 * and database-sync callbacks and starts a sync, unless onCreate has just restored from assets.
 * onStop removes both listeners again.
 */
package org.eu.thedoc.shelper.zenleren.screens;

import org.eu.thedoc.shelper.zenleren.R;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.dialog.DialogBuilder;

import app.base.BaseActivity;

import changelog.ChangelogDataSource;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import sg.DatabaseModel;

import java.util.ArrayList;

import logging.Log2;

import lombok.AccessLevel;
import lombok.experimental.FieldDefaults;

import model.DatabaseSearchModel;
import model.QuestionSearchModel;

import ui.navigation.ContainerProvider;

import org.eu.thedoc.fonts.utils.FontListDownloadUseCase;


import host.DialogHost;
import host.Router;

import app.sync.DatabaseSyncer;

import app.files.AndroidUtils;

import views.MainScreen;
import views.MainScreenImpl;

@FieldDefaults(level = AccessLevel.PRIVATE)
public class MainActivity extends BaseActivity implements
        DatabaseSyncer.SyncCallback, DialogHost, ContainerProvider, ChangelogDataSource, Router {
    MainScreen screen;
    /**
     * Set in onCreate after a restore from assets so that the following onStart skips one sync;
     * onStart clears it again, so it affects a single start only.
     */
    boolean skipNextSync;
    /**
     * Search text plus sort string and direction for the database list; the sort parts are
     * mirrored in settings by their setters, the text is not.
     */
    DatabaseSearchModel databaseSearch;
    /**
     * Search query and a boolean flag for the question list, kept only in memory and in the saved
     * instance state.
     */
    QuestionSearchModel questionSearch;

    @Override
    protected boolean hasBackNavigation() {
        return true;
    }

    @Override
    protected void onLaunchCountCheck() {
        // The count is read with default 0 and stored incremented before the check, so the first
        // launch stores and tests 1; the prompt fires when the count reaches 6, 12, 18 and so on.
        int launchCount = getComponent().getSettingsPrefs().getInt(getString(R.string.keyLaunchCount), 0);
        Log2.d("Got launch count %s", launchCount);
        getComponent().getSettingsPrefs().putInt(getString(R.string.keyLaunchCount), ++launchCount);
        // ask for a rating on every sixth launch until the user has rated
        if (launchCount != 0 && launchCount % 6 == 0
                && !getComponent().getSettingsPrefs().getBoolean(R.string.keyRated, false)) {
            Log2.d("showing review dialog ... ");
            DialogBuilder dialogBuilder = new DialogBuilder(this);
            dialogBuilder.setTitle("Hey there!");
            dialogBuilder.setMessage("It takes lot of effort to maintain an android app. "
                    + "You can support me by rating the app in Play Store.");
            dialogBuilder.setPositiveButton("Rate", (dialog, which) -> onRateClicked(dialog, which));
            dialogBuilder.setNeutralButton("Rated Already", (dialog, which)
                    -> onRatedAlreadyClicked(dialog, which));
            // Not cancelable, so the dialog closes only through one of its two buttons; both mark
            // the app rated and finish the activity.
            dialogBuilder.setCancelable(false);
            dialogBuilder.show();
        } else {
            // When no prompt is shown, the base class's own launch-count handling runs.
            super.onLaunchCountCheck();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log2.d("onCreate");
        screen = new MainScreenImpl(getLayoutInflater(), null);
        setContentView(screen.getView());
        setupToolbar(screen.getToolbar(), getString(R.string.app_name), false);
        // Built from the persisted sort settings first, so the field is set even when a saved
        // bundle lacks the JSON key read below; the search text starts empty.
        databaseSearch = new DatabaseSearchModel("", getComponent().getSettingsPrefs().getString(R.string.keySortString,
                getString(R.string.defaultSortString)), getComponent().getSettingsPrefs().getBoolean(R.string.keySortAscending, false));
        questionSearch = new QuestionSearchModel("", false);
        if (savedInstanceState == null) {
            Log2.d("Fresh Start");
            // When the fresh-start flag is false, which is also its default, the bundled data is
            // restored from assets and the next onStart skips its sync.
            if (!getComponent().getSettingsPrefs().getBoolean(R.string.keyFreshStart, false)) {
                skipNextSync = true;
                getComponent().getStorageHelper().getRestorer().restoreFromAssets();
            }
            getComponent().getFontManager().refresh();
            // The database list is opened only on a fresh start; on recreation this call is not
            // made.
            getComponent().createNavigator().openDatabaseList();
            new FontListDownloadUseCase(this).fetchFonts(false);
        } else {
            Log2.d("Restoring saved instance state");
            // Replaces the settings-based model with the one written in onSaveInstanceState, so
            // search text that was never persisted survives recreation.
            if (savedInstanceState.containsKey("args-database-search-model")) {
                databaseSearch = new Gson().fromJson(
                        savedInstanceState.getString("args-database-search-model"),
                        new TypeToken<DatabaseSearchModel>() {
                        }.getType());
                Log2.i("> restoring sortBoolean: %s, sortString: %s, searchString %s",
                        this.databaseSearch.getSortAscending(),
                        this.databaseSearch.getSortString(),
                        this.databaseSearch.getSearchString());
            }

            if (savedInstanceState.containsKey("args-question-search-model")) {
                this.questionSearch = new Gson().fromJson(
                        savedInstanceState.getString("args-question-search-model"),
                        new TypeToken<QuestionSearchModel>() {
                        }.getType());
            }
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Keys match those read in onCreate; both models are stored as JSON strings.
        outState.putString("args-database-search-model",
                new Gson().toJson(databaseSearch));
        outState.putString("args-question-search-model",
                new Gson().toJson(questionSearch));
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        screen.addListener(this);
        // The listener is added before startSync, so this activity receives the callbacks for the
        // run it starts.
        getComponent().getDbManager().getDatabaseSyncer().addListener(this);
        if (!skipNextSync) {
            getComponent().getDbManager().getDatabaseSyncer()
                    .startSync(getComponent().getDbManager().getMetaDatabase());
        } else {
            skipNextSync = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Mirrors the registrations in onStart so callbacks stop reaching a stopped activity.
        screen.removeListener(this);
        getComponent().getDbManager().getDatabaseSyncer().removeListener(this);
    }

    /**
     * Marks the app rated so the prompt stops appearing, then finishes the activity after
     * launching the store page.
     */
    private void onRateClicked(DialogInterface dialog, int which) {
        Log2.d("opening play store... ");
        AndroidUtils.rateApp(this);
        getComponent().getSettingsPrefs().putBoolean(R.string.keyRated, true);
        finish();
    }

    private void onRatedAlreadyClicked(DialogInterface dialog, int which) {
        getComponent().getSettingsPrefs().putBoolean(R.string.keyRated, true);
        finish();
    }

    /**
     * Sync progress is not reflected here; only onSynced acts on sync results.
     */
    @Override
    public void onSyncStateChanged(boolean isWorking, boolean isEmpty) {

    }

    @Override
    public void onSynced(ArrayList<DatabaseModel> databaseList) {
        Log2.i("Got %s modified databases on local storage", databaseList.size());
        // Hands the changed databases found on local storage to the database manager.
        getComponent().getDbManager().storeList(databaseList);
    }

    @Override
    public SearchView getSearchView() {
        return screen.getSearchView();
    }

    @Override
    public void setDatabaseSortString(String sortString) {
        // Persisted so a later fresh onCreate builds databaseSearch with this sort string.
        databaseSearch.setSortString(sortString);
        getComponent().getSettingsPrefs().putString(getString(R.string.keySortString), sortString);
    }

    @Override
    public String getQuestionSearchQuery() {
        return questionSearch.getSearchQuery();
    }

    @Override
    public void setQuestionSearchQuery(String query) {
        questionSearch.setSearchQuery(query);
    }

    @Override
    public boolean isQuestionBookmarkFilter() {
        // The question flag is kept in QuestionSearchModel's sortAscending field; this getter and
        // the setter below both map to that field.
        return questionSearch.isSortAscending();
    }

    @Override
    public void setQuestionBookmarkFilter(boolean isSortAscending) {
        questionSearch.setSortAscending(isSortAscending);
    }

    @Override
    public void setDatabaseSearchQuery(String query) {
        // Search text is not written to settings; it survives only through onSaveInstanceState.
        this.databaseSearch.setSearchString(query);
    }

    @Override
    public String getDatabaseSearchQuery() {
        return databaseSearch.getSearchString();
    }

    @Override
    public String getDatabaseSortString() {
        return databaseSearch.getSortString();
    }


    @Override
    public FrameLayout getContainer() {
        return screen.getContainer();
    }

    @Override
    public void setLoading(boolean isLoading) {
        screen.setLoading(isLoading);
    }

    @Override
    public void setContentVisible(boolean isVisible) {
        screen.setContentVisible(isVisible);
    }

    @Override
    public void setEmptyVisible(boolean isVisible) {
        screen.setEmptyVisible(isVisible);
    }

    @Override
    public SwipeRefreshLayout getRefreshLayout() {
        return screen.getRefreshLayout();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return getRefreshLayout();
    }

    @Override
    public void setLoading(boolean downloading, boolean searching) {
        // The two flags collapse into one value: content is made visible when either is true.
        setContentVisible(downloading || searching);
    }

    @Override
    public void load(boolean downloading, boolean searching) {
        setLoading(downloading, searching);
    }

    @Override
    public void setBusy(boolean busy) {
        // Single-flag busy and progress calls both go to the screen's loading indicator.
        setLoading(busy);
    }

    @Override
    public void setBusy(boolean downloading, boolean searching) {
        setLoading(downloading, searching);
    }

    @Override
    public void setProgressVisible(boolean visible) {
        setLoading(visible);
    }

    @Override
    public void setRefreshEnabled(boolean enabled) {
        getRefreshLayout().setEnabled(enabled);
    }

    @Override
    public void setSearchEnabled(boolean enabled) {
        setSearchVisible(enabled);
    }

    @Override
    public void setSearchVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden search view takes no layout space.
        getSearchView().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setNavigationEnabled(boolean enabled) {
        // Without an action bar nothing changes.
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
    }

    @Override
    public void setTitle(String title) {
        // All the title-style setters here, including database selection and media loading, end in
        // setActionBarTitle.
        setActionBarTitle(title);
    }

    @Override
    public void setToolbarTitle(String title) {
        setActionBarTitle(title);
    }

    @Override
    public void setScreenTitle(String title) {
        setActionBarTitle(title);
    }

    @Override
    public void setDatabaseName(String databaseName) {
        setActionBarTitle(databaseName);
    }

    @Override
    public void selectDatabase(String databaseName) {
        setActionBarTitle(databaseName);
    }

    @Override
    public void loadMedia(String databaseName) {
        setActionBarTitle(databaseName);
    }

    @Override
    public Boolean getSortAscending() {
        return databaseSearch.getSortAscending();
    }

    @Override
    public void setSortAscending(Boolean sortAscending) {
        databaseSearch.setSortAscending(sortAscending);
        // Persisted like the sort string, so a fresh onCreate restores the direction.
        getComponent().getSettingsPrefs().putBoolean(R.string.keySortAscending, sortAscending);
    }
}
