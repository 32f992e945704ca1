/*
 * Builds the database list UI from a RecyclerView with a DatabaseAdapter, an add button and the
 * activity's shared SearchView. Search text, sort order and direction live in fields and are
 * mirrored into the Router; the getters prefer the Router's stored values, so choices outlive this
 * view instance. Each user action goes to every registered DatabaseListListener: query edits and
 * sort direction choices raise onListChanged, row taps raise onDatabaseClicked, popup items raise
 * onDatabaseMenuAction with a numeric code, and the button raises onAddDatabaseRequested.
 */
package app.databases.list;

import org.eu.thedoc.shelper.zenleren.R;

import logging.Log2;

import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.TooltipCompat;
import androidx.lifecycle.Lifecycle;
import androidx.paging.CombinedLoadStates;
import androidx.paging.LoadState;
import androidx.paging.PagingData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.dialog.ConfirmDialogs;
import sg.DatabaseModel;
import app.resources3.ViewIds;
import listeners.LoadCompleteListener;
import host.Router;
import changelog.ChangelogDataSource;

import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

class DatabaseListViewImpl extends DatabaseListView {
    /**
     * Starts as the defaultSortString resource and is replaced by the Router's sort string
     * whenever that is non-empty.
     */
    public String sortOrder;
    /**
     * Stays false until the Router holds a stored direction or the sort dialog sets one.
     */
    private Boolean ascending = false;
    private String searchText = "";
    private RecyclerView recyclerView;
    private FloatingActionButton fab;
    private LinearLayoutManager layoutManager;
    private DatabaseAdapter adapter;
    private ConfirmDialogs dialogHelper;
    private final ChangelogDataSource host;
    private final Router settings;
    private SearchView searchView;

    public DatabaseListViewImpl(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            ConfirmDialogs dialogHelper,
            ChangelogDataSource host,
            Router settings) {
        setView(inflater.inflate(R.layout.fragment_database_list, container, false));
        this.dialogHelper = dialogHelper;
        this.host = host;
        this.settings = settings;
        sortOrder = getString2(R.string.defaultSortString);

        recyclerView = findView(R.id.database_list);

        fab = findView(R.id.add_database_fab);
        TooltipCompat.setTooltipText(fab, fab.getContentDescription());
        fab.setOnClickListener(this::onAddClicked);

        // Looked up in the host activity, not in this view's layout, so the same SearchView is
        // shared with other screens and must be hidden when this one stops.
        searchView = host.getActivity().findViewById(ViewIds.search_view);
        searchView.setVisibility(View.VISIBLE);
        searchView.setQueryRefinementEnabled(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Log2.info("submitted query text");
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Changes while the search is collapsed do not re-query the list.
                if (searchView.isIconified()) {
                    return true;
                }

                Log2.debug("Searching for %s", newText);
                searchText = newText;
                // Stored in the Router so getSearchText, and a recreated view, return the same
                // query.
                settings.setDatabaseSearchQuery(searchText);

                for (DatabaseListListener listener : getListeners()) {
                    listener.onListChanged();
                }

                return true;
            }
        });

        adapter = new DatabaseAdapter(
                getContext2(),
                new DatabaseAdapter.ItemListener() {
                    @Override
                    public void onItemMenuClicked(View view, DatabaseModel itemModel) {
                        showItemMenu(view, itemModel);
                    }

                    @Override
                    public void onItemSelected(DatabaseModel itemModel) {
                        Log2.info("setting selected %s", itemModel.getName());
                        // The highlight is set before the listeners run; rows on screen repaint
                        // only when rebound.
                        adapter.setSelectedName(itemModel.getName());
                        for (DatabaseListListener listener : getListeners()) {
                            listener.onDatabaseClicked(itemModel);
                        }
                    }
                });

        layoutManager = new LinearLayoutManager(getContext2());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Scrolling down hides the button; scrolling up, or a dy of 0, shows it.
                if (dy > 0) {
                    fab.hide();
                } else {
                    fab.show();
                }
            }

        });
    }

    private void onAddClicked(View view) {
        for (DatabaseListListener listener : getListeners()) {
            listener.onAddDatabaseRequested();
        }
    }

    private void setQueryText(String searchText) {
        searchView.setQuery(searchText, false);
    }

    /**
     * Each popup item maps to the numeric code the fragment switches on; an unknown id returns
     * false, so the popup treats the click as unhandled.
     */
    private boolean onItemMenuSelected(DatabaseModel database, MenuItem item) {
        int menuAction;
        if (item.getItemId() == R.id.action_bookmark) {
            menuAction = 3;
        } else if (item.getItemId() == R.id.action_rename) {
            menuAction = 0;
        } else if (item.getItemId() == R.id.action_export_csv) {
            menuAction = 41;
        } else if (item.getItemId() == R.id.action_export_json) {
            menuAction = 42;
        } else if (item.getItemId() == R.id.action_export_zip) {
            menuAction = 43;
        } else if (item.getItemId() == R.id.action_share_whatsapp) {
            menuAction = 44;
        } else if (item.getItemId() == R.id.action_journal) {
            menuAction = 1;
        } else if (item.getItemId() == R.id.action_change_icon) {
            menuAction = 21; // change icon
        } else if (item.getItemId() == R.id.action_media) {
            menuAction = 2;
        } else if (item.getItemId() == R.id.action_delete) {
            menuAction = 5;
        } else {
            return false;
        }

        for (DatabaseListListener listener : getListeners()) {
            listener.onDatabaseMenuAction(menuAction, database);
        }

        return true;
    }

    private void showItemMenu(View view, DatabaseModel database) {
        PopupMenu popup = new PopupMenu(getContext2(), view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.database_item, popup.getMenu());

        MenuItem deleteMenuItem = popup.getMenu().findItem(R.id.action_delete);
        MenuItem renameMenuItem = popup.getMenu().findItem(R.id.action_rename);

        // MyDB cannot be deleted or renamed, so those items are hidden for it.
        if (database.getName().equals("MyDB")) {
            deleteMenuItem.setVisible(false);
            renameMenuItem.setVisible(false);
        }

        popup.setOnMenuItemClickListener(item -> onItemMenuSelected(database, item));
        popup.show();
    }

    @Override
    public void submitData(Lifecycle lifecycle, PagingData<DatabaseModel> data) {
        Log2.info("binding pagedList Databases");
        adapter.submitData(lifecycle, data);
    }

    @Override
    void clearSearch() {
        Log2.info("clearing database search..");
        searchView.setQuery("", false);
        searchView.setIconified(true);
    }

    @Override
    Integer getScrollPosition() {
        // LinearLayoutManager returns RecyclerView.NO_POSITION (-1) when no item is fully visible,
        // for example on an empty list.
        return layoutManager.findFirstCompletelyVisibleItemPosition();
    }

    @Override
    public String getSearchText() {
        // A non-empty Router query overrides the field; a null or empty one returns the last value
        // kept in the field.
        if (settings.getDatabaseSearchQuery() != null && !settings.getDatabaseSearchQuery().isEmpty()) {
            searchText = settings.getDatabaseSearchQuery();
        }

        return searchText;
    }

    @Override
    public boolean isAscending() {
        // A null stored direction keeps the current field value.
        if (settings.getSortAscending() != null) {
            ascending = settings.getSortAscending();
        }
        return ascending;
    }

    @Override
    public String getSortOrder() {
        if (settings.getDatabaseSortString() != null && !settings.getDatabaseSortString().isEmpty()) {
            sortOrder = settings.getDatabaseSortString();
        }
        return sortOrder;
    }

    @Override
    public void observeLoadState(LoadCompleteListener callback) {
        // An anonymous class is used so it can remove itself through this. The loading flag
        // requires a Loading refresh before a NotLoading one, so an idle state seen before the
        // refresh starts does not fire the callback. An Error refresh is only logged, and the
        // listener stays registered.
        adapter.addLoadStateListener(new Function1<CombinedLoadStates, Unit>() {
            boolean loading;

            @Override
            public Unit invoke(CombinedLoadStates loadStates) {
                if (loadStates.getRefresh() instanceof LoadState.Loading) {
                    loading = true;
                } else if (loadStates.getRefresh() instanceof LoadState.NotLoading) {
                    if (loading) {
                        callback.onLoadComplete();
                        adapter.removeLoadStateListener(this);
                    }
                } else if (loadStates.getRefresh() instanceof LoadState.Error) {
                    Log2.error("loading error");
                }
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    void hideSearch() {
        searchView.setVisibility(View.GONE);
    }

    @Override
    boolean isSearchActive() {
        Log2.info("Search view query %s", searchView.getQuery().toString());
        // Active means a non-empty query, whether or not the search field is expanded.
        return !searchView.getQuery().toString().isEmpty();
    }

    @Override
    public void refreshList() {
        adapter.refreshItems(recyclerView);
    }

    @Override
    void scrollToPosition(int restorePosition) {
        Log2.info("received scroll to position %s", restorePosition);
        layoutManager.scrollToPosition(restorePosition);
    }

    @Override
    public void setSearchText(String searchText) {
        // Posted to the SearchView's queue, so the query is set on a later main-thread pass, not
        // during onCreateView.
        searchView.post(() -> {
            setQueryText(searchText);
        });
    }

    @Override
    public void setSelectedName(String selectedDatabase) {
        Log2.info("settings selected database %s", selectedDatabase);
        adapter.setSelectedName(selectedDatabase);
    }

    @Override
    void setTitle(String title) {
        host.setToolbarTitle(title);
    }

    @Override
    void showSearch() {
        searchView.setVisibility(View.VISIBLE);
    }

    @Override
    void showSortDialog() {
        // The options are sorted alphabetically, and indexOf gives -1 when the current sortOrder
        // is not among them.
        final String[] sortItems = getContext2().getResources().getStringArray(R.array.sort_options);
        Arrays.sort(sortItems);

        final List<String> sortList = Arrays.asList(sortItems);
        final int selectedIndex = sortList.indexOf(sortOrder);

        dialogHelper.showSortDialog(getContext2(), sortItems, selectedIndex, new ConfirmDialogs.SortDialogListener() {
            @Override
            public void onPositive() {
                // Positive means ascending and negative means descending; each stores the
                // direction and triggers a re-query.
                ascending = true;
                settings.setSortAscending(true);
                for (DatabaseListListener listener : getListeners()) {
                    listener.onListChanged();
                }
            }

            @Override
            public void onNegative() {
                ascending = false;
                settings.setSortAscending(false);
                for (DatabaseListListener listener : getListeners()) {
                    listener.onListChanged();
                }
            }

            @Override
            public void onItemSelected(int which) {
                // Picking an order only stores it; the list is re-queried when a direction button
                // is pressed.
                sortOrder = sortItems[which];
                settings.setDatabaseSortString(sortOrder);
            }
        });
    }
}
