/*
 * Defines the contract between the list screen and its view: the operations the fragment calls for
 * paging data, search, sort, scroll and selection, and the DatabaseListListener events the view
 * reports back to it.
 */
package app.databases.list;

import androidx.lifecycle.Lifecycle;
import androidx.paging.PagingData;

import sg.DatabaseModel;
import listeners.LoadCompleteListener;
import app.view.ViewHolder;

abstract class DatabaseListView extends ViewHolder<DatabaseListView.DatabaseListListener> {

    abstract void submitData(Lifecycle lifecycle, PagingData<DatabaseModel> data);

    abstract void clearSearch();

    abstract Integer getScrollPosition();

    public abstract String getSearchText();

    public abstract boolean isAscending();

    public abstract String getSortOrder();

    abstract void observeLoadState(LoadCompleteListener callback);

    abstract void hideSearch();

    abstract boolean isSearchActive();

    public abstract void refreshList();

    abstract void scrollToPosition(int restorePosition);

    abstract void setSearchText(String searchText);

    abstract void setSelectedName(String selectedDatabase);

    abstract void setTitle(String title);

    abstract void showSearch();

    abstract void showSortDialog();

    interface DatabaseListListener {
        void onDatabaseClicked(DatabaseModel databaseName);

        /**
         * menuItemId carries a numeric action code, not a menu resource id; the fragment switches
         * on these codes.
         */
        void onDatabaseMenuAction(int menuItemId, DatabaseModel database);

        void onAddDatabaseRequested();

        void onListChanged();

    }
}
