/*
 * Abstract contract for the changelog screen's view. It carries ActionListener subscribers through
 * ViewHolder and leaves loading, database selection and delivery of paged entries to subclasses.
 */
package ui.changelog;

import androidx.paging.PagingData;

import app.journal.JournalEntry;
import app.view.ViewHolder;

abstract class ChangelogView extends ViewHolder<ChangelogView.ActionListener> {
    protected abstract void loadData();

    protected abstract void setDatabaseName(String databaseName);

    protected abstract void submitPagingData(PagingData<JournalEntry> data);

    public interface ActionListener {
        void onAction(JournalEntry entry, String action);
    }
}
