/*
 * Inflates the changelog layout and fills its RecyclerView, stacked by a linear layout manager,
 * from a ChangelogAdapter. A tap on an entry opens a confirmation dialog whose verb depends on the
 * entry's action. Confirming passes the verb, through ChangelogConfirmListener, to the listeners
 * registered on this view. Data loading and database selection are delegated to the data source
 * given at construction, and paged entries arrive through submitPagingData.
 */
package ui.changelog;

import org.eu.thedoc.shelper.zenleren.R;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.paging.PagingData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import changelog.ChangelogDataSource;
import app.dialog.ConfirmDialogs;
import app.journal.JournalEntry;
import logging.Log2;

class ChangelogListView extends ChangelogView {
    private final RecyclerView recyclerView;
    private final ChangelogDataSource host;
    private ChangelogAdapter adapter;
    LinearLayoutManager layoutManager;
    private ConfirmDialogs dialogs;

    public ChangelogListView(LayoutInflater inflater, @Nullable ViewGroup container, ChangelogDataSource host, ConfirmDialogs dialogs) {
        setView(inflater.inflate(R.layout.changelogFragment, container, false));
        this.host = host;
        layoutManager = new LinearLayoutManager(getContext2());
        recyclerView = findView(R.id.changelogList);
        recyclerView.setLayoutManager(layoutManager);

        this.dialogs = dialogs;

        adapter = new ChangelogAdapter(getContext2(), this::confirmAction);
        recyclerView.setAdapter(adapter);
    }

    private void confirmAction(JournalEntry entry) {
        // Each action maps to its undo: insert gives Delete, delete gives Restore, update gives
        // Revert, and any other action falls back to Restore. For example, an "update" entry asks
        // "Do you want to revert this question ?" with a "Revert" button, and confirming sends
        // "revert".
        String action = "Restore";

        switch(entry.getAction()) {
            case "insert":
                action = "Delete";
                break;
            case "delete":
                action = "Restore";
                break;
            case "update":
                action = "Revert";
                break;
        }

        dialogs.showConfirmDialog(getContext2(),
        "Confirm",
                "Do you want to " + action.toLowerCase() + " this question ?",
                action,
                "No",
                new ChangelogConfirmListener(this, entry, action));
    }

    @Override
    protected void submitPagingData(PagingData<JournalEntry> data) {
        Log2.info("Updating paged List");
        // getContext2 must return a BaseActivity. Submission is tied to the activity's lifecycle,
        // not the fragment view's.
        adapter.submitData(((BaseActivity)getContext2()).getLifecycle(), data);
    }

    @Override
    public void loadData() {
        // Both flags are passed as true on every load.
        this.host.load(true, true);
    }

    @Override
    protected void setDatabaseName(String databaseName) {
        this.host.selectDatabase(databaseName);
    }
}
