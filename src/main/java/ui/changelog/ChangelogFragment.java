/*
 * Shows the changelog of one database, whose name travels in the fragment arguments. onCreateView
 * takes the data manager, dialogs and presenters from the component, builds the list view and
 * starts loading the journal. onStart registers this fragment with the list view and every
 * presenter, and onStop unregisters it, so callbacks arrive only while it is started. Confirmed
 * card actions come back through onAction and become repository calls, and presenter callbacks
 * report results with short messages. Paging data handed over by a presenter is observed for the
 * view's lifetime and forwarded to the list view.
 */
package ui.changelog;

import org.eu.thedoc.shelper.zenleren.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.paging.PagingData;

import app.base.BaseActivityFragment;
import app.database.DataManager;
import app.dialog.ConfirmDialogs;
import app.history.DiffPresenter;
import app.history.HistoryPresenter;
import app.journal.JournalEntry;
import app.zenleren.presenters.DeletePresenter;
import app.zenleren.presenters.InsertPresenter;
import app.zenleren.presenters.UpdatePresenter;

public class ChangelogFragment extends BaseActivityFragment
        implements ChangelogView.ActionListener, HistoryPresenter.HistoryListener, InsertPresenter.InsertListener, UpdatePresenter.UpdateListener, DeletePresenter.DeleteListener, DiffPresenter.DiffListener {

    ChangelogView listView;
    DataManager repository;
    HistoryPresenter historyPresenter;
    DiffPresenter diffPresenter;
    InsertPresenter insertPresenter;
    UpdatePresenter updatePresenter;
    DeletePresenter deletePresenter;
    ConfirmDialogs confirmDialog;
    private LiveData<PagingData<JournalEntry>> pagingData;

    /**
     * Missing arguments, a missing key and an empty value all yield "", so callers test isEmpty
     * rather than null.
     */
    private String getDatabaseName() {
        if (getArguments() != null) {
            String databaseName = getArguments().getString("database_name");
            if (databaseName != null && !databaseName.isEmpty()) {
                return databaseName;
            }
        }
        return "";
    }

    /**
     * Takes a raw PagingData so it fits the observer passed in onPagingData.
     */
    private void submitPagingData(PagingData data) {
        listView.submitPagingData(data);
    }

    /**
     * databaseName must be non-null. An empty name leaves the key out, which getDatabaseName reads
     * back as "".
     */
    public static ChangelogFragment newInstance(String databaseName) {
        Bundle arguments = new Bundle();
        if (!databaseName.isEmpty()) {
            arguments.putString("database_name", databaseName);
        }
        ChangelogFragment fragment = new ChangelogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onChangelogDeleted() {
        showInfo("Deleted changelog for database " + getDatabaseName());
        navigateBack();
    }

    @Override
    public void onAction(JournalEntry entry, String action) {
        // Actions not named here are ignored. "revert" writes the entry's stored question and
        // answer back to its question id. "delete" removes that question from the named database.
        // "restore" inserts the stored question and answer as a new question.
        switch(action.toLowerCase()) {
            case "revert":
                repository.updateQuestion(entry.getQuestionId(), getDatabaseName(), entry.getQuestion(), entry.getAnswer());
                break;
            case "delete":
                // repository is the same object getDbManager returned in onCreateView, so this
                // goes through the same manager by two routes.
                repository.getDeletePresenter().delete(getComponent().getDbManager().getDatabase(getDatabaseName()), entry.getQuestionId());
                break;
            case "restore":
                repository.insertQuestion(getDatabaseName(), entry.getQuestion(), entry.getAnswer());
                break;
        }
    }

    @Override
    public void onDeleted() {
        showInfo("Deleted");
    }

    @Override
    public void onPagingData(LiveData<PagingData<JournalEntry>> data) {
        // Kept so onDestroyView can detach observers and drop the reference.
        pagingData = data;
        // Bound to the view lifecycle, so delivery stops once the view is destroyed.
        data.observe(getViewLifecycleOwner(), this::submitPagingData);
    }

    @Override
    public void onUpdated() {
        showInfo("Reverted");
    }

    @Override
    public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.changelogMenu, menu);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // All presenters come from one DataManager. Because listView and the presenters are only
        // set here, onStart depends on onCreateView having run.
        repository = getComponent().getDbManager();
        confirmDialog = getComponent().getDialogs();
        insertPresenter = repository.getInsertPresenter();
        updatePresenter = repository.getUpdatePresenter();
        deletePresenter = repository.getDeletePresenter();
        listView = new ChangelogListView(inflater, container, getComponent().getNavigationHost(), confirmDialog);
        historyPresenter = repository.getHistoryPresenter();
        diffPresenter = repository.getDiffPresenter();

        // With no database name, no journal is loaded and the list view selects no database.
        if (!getDatabaseName().isEmpty()) {
            repository.loadJournal(getDatabaseName());
            listView.setDatabaseName(getDatabaseName());
        }
        return listView.getView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (pagingData != null) {
            // The reference is cleared afterwards, so a later onPagingData starts from fresh data
            // for the next view.
            if (pagingData.hasObservers()) {
                pagingData.removeObservers(getViewLifecycleOwner());
            }
            pagingData = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared only in onDestroy, after onStop has already unregistered every listener.
        listView = null;
        historyPresenter = null;
        diffPresenter = null;
        insertPresenter = null;
        updatePresenter = null;
        deletePresenter = null;
        repository = null;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem menuItem) {
        // Returns true only for the delete item, leaving other menu items to other handlers.
        if (menuItem.getItemId() == R.id.deleteChangelog) {
            // Only the positive button acts; it calls clearJournal, and onChangelogDeleted
            // reports the result.
            confirmDialog.showConfirmDialog(getContext(), "Confirm", "Do you delete whole changelog ?", "Delete", "No", new ConfirmDialogs.ConfirmDialogListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onNegative() {
                }

                @Override
                public void onPositive() {
                    repository.clearJournal(getDatabaseName());
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here pairs with removal in onStop. loadData runs only after every listener
        // is attached, and it runs again on each start.
        listView.addListener(this);
        historyPresenter.addListener(this);
        insertPresenter.addListener(this);
        updatePresenter.addListener(this);
        deletePresenter.addListener(this);
        diffPresenter.addListener(this);
        listView.loadData();
    }

    @Override
    public void onStop() {
        super.onStop();
        listView.removeListener(this);
        historyPresenter.removeListener(this);
        insertPresenter.removeListener(this);
        updatePresenter.removeListener(this);
        deletePresenter.removeListener(this);
        diffPresenter.removeListener(this);
    }

    @Override
    public void onInserted(long id) {
        // The new row id is not used. Only a message is shown.
        showInfo("Restored");
    }
}
