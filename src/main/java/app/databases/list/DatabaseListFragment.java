/*
 * Runs the database list screen: it builds DatabaseListViewImpl as the view and
 * DatabaseListViewModel as the source of paged results, and feeds each PagingData emission to the
 * view. After the first load it restores the saved scroll position and selected highlight. View
 * events (tap, add, per-item menu codes, search and sort changes) are dispatched to the creator,
 * renamer, deleter, exporter, importer and navigator, whose callbacks show messages and, after
 * create, import or restore, start a sync of the meta database. Listeners are registered in
 * onStart and removed in onStop, which also saves the scroll position.
 */
package app.databases.list;

import org.eu.thedoc.shelper.zenleren.R;

import logging.Log2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.paging.PagingData;

import app.base.BaseActivityFragment;
import app.dialog.ConfirmDialogs;
import app.files.FileType;
import app.files.StringUtils;
import app.icons.IconSpec;
import sg.DatabaseModel;
import app.resources3.StyleIds;
import app.sync.DatabaseCreator;
import app.sync.DatabaseDeleter;
import app.sync.DatabaseListViewModel;
import app.sync.DatabaseModelUpdater;
import app.sync.DatabaseRenamer;
import app.sync.DatabaseRowUpdater;
import app.transfer.DatabaseImporter;
import app.transfer.DatabaseRestorer;
import app.transfer.ExportShareHelper;
import ui.iconpicker.IconPickerDialog;

public class DatabaseListFragment extends BaseActivityFragment
        implements DatabaseListView.DatabaseListListener,
        DatabaseRestorer.RestoreListener,
        DatabaseCreator.CreateListener,
        DatabaseRenamer.RenameListener,
        DatabaseDeleter.DeleteListener,
        DatabaseModelUpdater.ModelUpdateListener,
        ExportShareHelper.ExportListener,
        DatabaseImporter.ImportListener,
        ConfirmDialogs.TextInputListener,
        IconPickerDialog.IconSelectListener,
        DatabaseRowUpdater.RowUpdateListener {

    /**
     * Tags passed to the text input and icon picker dialogs so the shared callbacks can tell which
     * flow a reply belongs to.
     */
    private static final String NEW_DATABASE_REQUEST_CODE = "req-code-create-database";
    private static final String RENAME_DATABASE_REQUEST_CODE = "req-code-rename-database";
    private static final String CHANGE_ICON_REQUEST_CODE = "req-code-change-icon";

    private DatabaseListView presenter;
    /**
     * Loaded from settings in onCreateView; scrollRestored limits the jump to one per fragment
     * instance, although restoreScrollPosition runs after every submitted PagingData.
     */
    private int scrollPosition = 0;
    private boolean scrollRestored = false;
    private DatabaseListViewModel pagingViewModel;
    /**
     * Static, so it is shared by every instance and outlives a recreated fragment; it carries the
     * target name from the menu action to the later dialog reply.
     */
    private static String pendingName;
    private String selectedName;

    public static DatabaseListFragment newInstance() {
        return new DatabaseListFragment();
    }

    /**
     * Called once per submission after its first refresh finishes; the highlight is applied every
     * time, the scroll only on the first call.
     */
    private void restoreScrollPosition() {
        presenter.setSelectedName(selectedName);
        if (!scrollRestored) {
            Log2.info("scrolling to lastScrollPosition %s", scrollPosition);
            presenter.scrollToPosition(scrollPosition);
            scrollRestored = true;
        }
    }

    /**
     * Each emission submits the data and adds a new one-shot load listener, so every refresh
     * re-applies the selection.
     */
    private void bindPagingData(PagingData<DatabaseModel> data) {
        presenter.submitData(getViewLifecycleOwner().getLifecycle(), data);
        presenter.observeLoadState(this::restoreScrollPosition);
    }

    /**
     * The count comes from an asynchronous callback; zero or a negative count shows a message
     * instead of navigating.
     */
    private void showMediaOrEmpty(String name, int count) {
        if (count > 0) {
            getComponent().createNavigator().openMedia(name);
        } else {
            showInfo("No Images Found");
        }
    }

    private void showChangelogOrEmpty(String databasename, int count) {
        if (count > 0) {
            getComponent().createNavigator().openJournal(databasename); //take to changelog
        } else {
            showInfo("Changelog is empty for " + databasename);
        }
    }

    /**
     * Saved under the selected_database key, which onCreateView reads back with MyDB as the
     * default.
     */
    private void setSelectedDatabase(String name) {
        selectedName = name;
        getComponent().getSettingsPrefs().putString(getString(R.string.selected_database), selectedName);
    }

    private void showJournal(String name) {
        // Counting runs asynchronously and the result decides between opening the journal and
        // showing the empty message.
        getComponent().getDbManager().countJournalEntries(name, count -> showChangelogOrEmpty(name, count));
    }

    @Override
    public void onUpdated() {
        showInfo(getString(StyleIds.success_message));
    }

    @Override
    public void onTextEntered(String data, String text, String requesterId) {
        // A rename reply is applied to pendingName, stored when the menu action opened the dialog;
        // a null or empty pendingName asks the user to retry.
        if (requesterId.equals(NEW_DATABASE_REQUEST_CODE)) {
            getComponent().getStorageHelper().getCreator().createDatabase(text);
        } else if (requesterId.equals(RENAME_DATABASE_REQUEST_CODE)) {
            if (!StringUtils.isNullOrEmpty(pendingName)) {
                getComponent().getDbManager().getRenamer().renameDatabase(getComponent().getDbManager().getMetaDatabase(), pendingName, text);
            } else {
                onMessage("Try Again");
            }
        }
    }

    /**
     * Request code 41 is the one passed to pickDataFile from the import menu item. It is
     * unrelated to menu action 41 (CSV export). A null intent, such as a cancelled picker, imports
     * nothing.
     */
    @Override
    public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
        Log2.info("received intent %s", requestCode);
        switch (requestCode) {
            case 41:
                if (data != null) {
                    Log2.debug("Got the signal from SAF");
                    Uri folderUri;
                    // Several picked documents arrive as ClipData and each URI is imported on its
                    // own; otherwise the single URI is read from getData.
                    if (data.getClipData() != null) {
                        for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                            folderUri = data.getClipData().getItemAt(i).getUri();

                            getComponent().getStorageHelper().getImporter().importUri(folderUri);
                        }
                    } else {
                        folderUri = data.getData();
                        getComponent().getStorageHelper().getImporter().importUri(folderUri);
                    }
                }
                break;
        }
    }

    @Override
    public void onExportMessage(String message) {
        showInfo("Export complete");
    }

    @Override
    public void onRestoreMessage(String message) {
    }

    @Override
    public void onRestoreFinished() {
        // Sets the fresh-start flag, then starts a sync of the meta database, the same call used
        // after create and import.
        showInfo("Start with some sample databases");
        getComponent().getSettingsPrefs().putBoolean(getString(R.string.keyFreshStart), true);
        getComponent().getDbManager().getDatabaseSyncer().startSync(getComponent().getDbManager().getMetaDatabase());
    }

    @Override
    public void onAddDatabaseRequested() {
        getComponent().getDialogs().showTextInput(getChildFragmentManager(), "Enter new database name", "", true, NEW_DATABASE_REQUEST_CODE);
    }

    @Override
    public void onRenamed(String oldName, String newName) {
        showInfo(getString(StyleIds.success_message));
        // Moving the selection to the new name keeps the highlight and the saved preference from
        // pointing at a name that no longer exists.
        if (oldName.equals(selectedName)) {
            setSelectedDatabase(newName);
        }
    }

    @Override
    public void onImported(String name, long count) {
        showInfo("Imported " + name + " with " + count + " values successfully");
        getComponent().getDbManager().getDatabaseSyncer().startSync(getComponent().getDbManager().getMetaDatabase());
    }

    @Override
    public boolean allowsExit() {

        // Back press with a non-empty query only clears the search and blocks exit; a second press
        // with an empty query lets the screen close.
        if (presenter.isSearchActive()) {
            Log2.info("blocking onBackPressedEvent");

            presenter.clearSearch();
            return false;
        }

        return true;
    }

    @Override
    public void onImportStarted() {

    }

    @Override
    public void onCreated(String databaseName) {
        showInfo(getString(StyleIds.success_message));
        getComponent().getDbManager().getDatabaseSyncer().startSync(getComponent().getDbManager().getMetaDatabase());
    }

    @Override
    public void onRestoreStarted() {

    }

    @Override
    public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.database_list, menu);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The presenter is built first because the search text, sort order and direction read from
        // it feed the initial search below.
        presenter = new DatabaseListViewImpl(
                inflater,
                container,
                getComponent().getDialogs(),
                getComponent().getNavigationHost(),
                getComponent().getRouter()
        );
        presenter.setTitle(getString(R.string.databases));
        getComponent().getNavigationHost().setNavigationEnabled(false);

        pagingViewModel = new DatabaseListViewModel(
                getComponent().getSettingsPrefs(),
                getComponent().getDbManager().getMetaDatabase().getMetaDao()
        );

        scrollPosition = getComponent().getSettingsPrefs().getInt(getString(R.string.last_scrolled_position), 0);
        // MyDB is the fallback selection and the one database the menu handlers refuse to rename
        // or delete.
        selectedName = getComponent().getSettingsPrefs().getString(R.string.selected_database, "MyDB");

        presenter.showSearch();

        // On recreation the stored query is pushed back into the SearchView; setSearchText posts
        // the change so it runs on a later pass.
        if (savedInstanceState != null) {
            presenter.setSearchText(presenter.getSearchText());
        }

        // The third argument is the inverse of isAscending, the same form used in onListChanged.
        pagingViewModel.search(presenter.getSearchText(), presenter.getSortOrder(), !presenter.isAscending());
        // Observing with the view lifecycle owner stops emissions once the view is destroyed.
        pagingViewModel.pagedResults.observe(getViewLifecycleOwner(), this::bindPagingData);

        return presenter.getView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter = null;
        pagingViewModel = null;
    }

    @Override
    public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_settings) {
            getComponent().createNavigator().openSettings();
            return true;
        } else if (menuItem.getItemId() == R.id.action_about) {
            getComponent().createNavigator().openAbout();
            return true;
        } else if (menuItem.getItemId() == R.id.action_sort) {
            presenter.showSortDialog();
            return true;
        } else if (menuItem.getItemId() == R.id.action_import) {
            // 41 is the request code that onActivityResultReceived handles for the picked files.
            resultDispatcher.pickDataFile(41);
            return true;
        }
        return super.onMenuItemSelected(menuItem);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every listener added here is removed in onStop, so callbacks reach this fragment only
        // while it is started.
        presenter.addListener(this);
        getComponent().getStorageHelper().getRestorer().addListener(this);
        getComponent().getDbManager().getRenamer().addListener(this);
        getComponent().getDbManager().getDeleter().addListener(this);
        getComponent().getStorageHelper().getCreator().addListener(this);
        getComponent().getDbManager().getModelUpdater().addListener(this);
        getComponent().getDbManager().getRowUpdater().addListener(this);
        getComponent().getStorageHelper().getShareHelper().addListener(this);
        getComponent().getStorageHelper().getImporter().addListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Saves the first completely visible item, which restoreScrollPosition jumps to the next
        // time the view is created.
        getComponent().getSettingsPrefs().putInt(getString(R.string.last_scrolled_position), presenter.getScrollPosition());
        Log2.info("saving lastScrollPosition %s", presenter.getScrollPosition());
        // The SearchView belongs to the activity, so it is hidden here; onCreateView makes it
        // visible again.
        presenter.hideSearch();

        presenter.removeListener(this);
        getComponent().getStorageHelper().getRestorer().removeListener(this);
        getComponent().getDbManager().getRenamer().removeListener(this);
        getComponent().getDbManager().getDeleter().removeListener(this);

        getComponent().getStorageHelper().getCreator().removeListener(this);
        getComponent().getDbManager().getModelUpdater().removeListener(this);
        getComponent().getStorageHelper().getShareHelper().removeListener(this);
        getComponent().getDbManager().getRowUpdater().removeListener(this);
        getComponent().getStorageHelper().getImporter().removeListener(this);
    }

    @Override
    public void onDatabaseClicked(DatabaseModel dbName) {
        Log2.info("onDatabaseClick %s", dbName.getName());
        // The selection is saved before navigating, so returning to this screen highlights the
        // opened database.
        setSelectedDatabase(dbName.getName());
        getComponent().createNavigator().openQuestion(dbName.getName(), null, false);
    }

    @Override
    public void onDeleted(String name) {
        showInfo("Deleted database: " + name);
        // When the selected database is deleted, the selection falls back to MyDB.
        if (name.equals(selectedName)) {
            setSelectedDatabase("MyDB");
        }
    }

    @Override
    public void onDatabaseMenuAction(int menuItemId, DatabaseModel database) {
        final String selectedDBName = database.getName();
        switch (menuItemId) {

            case 0:
                // The popup already hides rename for MyDB; this check refuses it again here.
                if (!selectedDBName.equals("MyDB")) {
                    pendingName = selectedDBName;
                    getComponent().getDialogs().showTextInput(getChildFragmentManager(), "Enter new database name", selectedDBName, true, RENAME_DATABASE_REQUEST_CODE);
                } else {
                    showInfo("Renaming MyDB not allowed.");
                }
                break;

            case 21:
                // The icon picker reply arrives later in onIconSelected, which applies it to
                // pendingName.
                pendingName = selectedDBName;
                getComponent().getDialogs().showIconPicker(getChildFragmentManager(), CHANGE_ICON_REQUEST_CODE);
                break;
            case 1:
                final String databaseName = database.getName();
                Log2.info("getting journal for %s", databaseName);
                showJournal(databaseName);
                break;

            case 2:
                final String databasename = database.getName();
                Log2.info("getting media / images for %s", databasename);

                getComponent().getMediaManager().getImageLister().countImages(databasename, count -> showMediaOrEmpty(databasename, count));
                break;

            case 3:
                // The message is chosen before the flag flips; the model is changed in place and
                // persisted, and onModelUpdated then refreshes the list.
                showInfo(database.getBookmark() ? "Removing bookmark" : "Bookmarking");
                database.setBookmark(!database.getBookmark());
                getComponent().getDbManager().getModelUpdater().updateDatabaseModel(getComponent().getDbManager().getMetaDatabase(), database);
                break;

            case 41:
                getComponent().getStorageHelper().getShareHelper().export(selectedDBName, FileType.CSV.extension, true, false);
                break;

            case 42:
                getComponent().getStorageHelper().getShareHelper().export(selectedDBName, FileType.JSON.extension, true, false);
                break;

            case 43:
                getComponent().getStorageHelper().getShareHelper().export(selectedDBName, FileType.ZIP.extension ,true, false);
                break;
            case 44:
             // Code 44 makes the same CSV export as 41 but with the last flag true, and only when
             // the named package is installed.
             if (getComponent().isPackageInstalled("com.whatsapp")) {
                getComponent().getStorageHelper().getShareHelper().export(selectedDBName, FileType.CSV.extension, true, true);
            } else {
                showInfo("WhatsApp is not installed!");
            }
                break;

            case 5:

                // Deletion waits for the confirm dialog, and onPositive refuses MyDB even though
                // the popup hides delete for it.
                getComponent().getDialogs().showConfirmDialog(getContext(), "Confirm", "Do you want to delete database " + database.getName(), "Delete", "No", new ConfirmDialogs.ConfirmDialogListener() {
                    @Override
                    public void onNegative() {
                        Log2.info("user clicked no on database delete");
                    }

                    @Override
                    public void onPositive() {
                        final String databaseName = database.getName();
                        if (databaseName.equals("MyDB")) {
                            showInfo("Error: You must have MyDB");
                        } else {
                            getComponent().getDbManager().getDeleter().deleteDatabase(getComponent().getDbManager().getMetaDatabase(), databaseName);
                        }
                    }

                    @Override
                    public void onCancel() {
                        Log2.info("dialog canceled");
                    }
                });
                break;
        }
    }

    @Override
    public void onIconSelected(String requestId, IconSpec iconName) {
        if (requestId.equals(CHANGE_ICON_REQUEST_CODE)) {
            // An empty pendingName, for example when no icon action set it in this process, asks
            // the user to retry.
            if (!StringUtils.isNullOrEmpty(pendingName)) {
                getComponent().getDbManager().getRowUpdater().updateIconAsync(getComponent().getDbManager().getMetaDatabase(), pendingName, iconName.iconName);
            } else {
                onMessage("Try Again");
            }
        }
    }

    @Override
    public void onListChanged() {
        // Re-queries with the current text, sort order and the inverted ascending flag, matching
        // the initial search in onCreateView.
        pagingViewModel.updateSort(presenter.getSearchText(), presenter.getSortOrder(), !presenter.isAscending());
    }

    @Override
    public void onModelUpdated() {
        showInfo(getString(StyleIds.success_message));
        // refreshList rebinds every row, so a changed bookmark pin appears without a new paging
        // load.
        presenter.refreshList();
    }
}
