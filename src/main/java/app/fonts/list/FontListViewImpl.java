/*
 * Builds the font list screen partly from its own layout and partly from views owned by the host
 * activity. The list and chips come from this class's layout, while the search view, swipe refresh
 * layout, toolbar title and progress indicator belong to the ChangelogDataSource host. Actions
 * from the adapter, the search view, refresh swipes and chips are sent to every registered
 * FontListListener. The fragment calls bindListeners at start and unbindListeners at stop to
 * install and remove the search and refresh handlers. Chips only drive the search view, so the
 * fragment sees a chip tap as a query change.
 */
package app.fonts.list;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.paging.PagingData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import changelog.ChangelogDataSource;

import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.eu.thedoc.fonts.models.FontModel;
import logging.Log2;
import app.resources2.LayoutIds;
import app.resources2.ViewIds;

class FontListViewImpl
        extends FontListView
{
    private final ChipGroup chipGroup;
    private final FontListAdapter adapter;
    private final ChangelogDataSource host;
    private FragmentManager fragmentManager;
    private final SearchView searchView;
    private SwipeRefreshLayout swipeRefresh;

    public FontListViewImpl(LayoutInflater inflater, @Nullable ViewGroup parent,
                            ChangelogDataSource host)
    {
        setView(inflater.inflate(LayoutIds.fragment_font_list, parent, false));
        this.host = host;
        host.setSearchEnabled(true);
        chipGroup = findView(ViewIds.chip_group);
        RecyclerView view = findView(ViewIds.recycler_view);
        view.setLayoutManager(new LinearLayoutManager(getContext2()));
        adapter = new FontListAdapter(inflater, getContext2(),
                new FontListAdapter.ItemActionListener()
                {
                    @Override
                    public void onItemClick(FontModel font)
                    {
                        for (FontListListener cl : getListeners())
                        {
                            cl.onItemClick(font);
                        }
                    }

                    @Override
                    public boolean onItemLongClick(FontModel font)
                    {
                        // Always reports the long press as consumed, whatever the listeners do,
                        // because FontListListener.onItemLongClick returns nothing.
                        for (FontListListener cl : getListeners())
                        {
                            cl.onItemLongClick(font);
                        }
                        return true;
                    }

                    private boolean onMenuItemSelected(Map<String, String> files, FontModel font, MenuItem item)
                    {
                        // The menu item title is a key of the font's files map, not a family name;
                        // the family passed on comes from the font. For example, with files
                        // {"regular": "a.ttf", "700": "b.ttf"}, tapping "700" calls onFontSelected
                        // with the font's family and "b.ttf".
                        String family = item.getTitle().toString();
                        if (files.containsKey(family))
                        {
                            String f = files.get(family);
                            for (FontListListener cl : getListeners())
                            {
                                cl.onFontSelected(font.getFamily(), f);
                            }
                            return true;
                        }
                        // An item whose title is not a key leaves the click unhandled.
                        return false;
                    }

                    @Override
                    public void onMenuRequested(View view, FontModel font)
                    {
                        PopupMenu popupMenu = new PopupMenu(getContext2(), view);

                        Map<String, String> files = font.getFiles();
                        // Adds one menu item per files key, in the map's own iteration order.
                        for (String key : files.keySet())
                        {
                            popupMenu.getMenu().add(key);
                        }

                        popupMenu.setOnMenuItemClickListener(item -> onMenuItemSelected(files, font, item));

                        popupMenu.show();
                    }
                });
        view.setAdapter(adapter);
        searchView = host.getSearchView();
        // These views belong to the host, so listeners set on them here replace any set elsewhere
        // on the same views.
        swipeRefresh = host.getSwipeRefreshLayout();
    }

    private void notifyRefreshRequested()
    {
        for (FontListListener listener : getListeners())
        {
            listener.onRefresh();
        }
        // Stops the swipe spinner straight away, because the fragment shows its own progress
        // indicator for the fetch.
        swipeRefresh.setRefreshing(false);
    }

    private void onChipClicked(String clip, View v)
    {
        // Submitting the chip text reaches listeners through onQueryTextSubmit while listeners are
        // bound; the search view is then shown and expanded.
        searchView.setQuery(clip, true);
        searchView.setVisibility(View.VISIBLE);
        searchView.setIconified(false);
    }

    @Override
    protected void bindFragmentManager(FragmentManager fragmentManager)
    {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public String getQuery()
    {
        return searchView.getQuery().toString();
    }

    @Override
    public void setBusy(boolean downloading, boolean searching)
    {
        host.setBusy(downloading, searching);
    }

    @Override
    public void bindListeners()
    {
        // Enables pull-to-refresh both on the layout and through the host.
        swipeRefresh.setEnabled(true);
        swipeRefresh.setOnRefreshListener(this::notifyRefreshRequested);
        setRefreshEnabled(true);

        searchView.setQueryRefinementEnabled(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextChange(String newText)
            {
                // Text changes are not forwarded while the view is collapsed, so changing text on
                // a closed view starts no search; submits below are always forwarded.
                if (searchView.isIconified())
                {
                    return true;
                }
                Log2.debug("Searching for %s", newText);
                for (FontListListener listener : getListeners())
                {
                    listener.onQueryChanged(newText);
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query)
            {
                Log2.info("Searching for %s", query);
                for (FontListListener listener : getListeners())
                {
                    listener.onQueryChanged(query);
                }
                return true;
            }
        });
    }

    @Override
    public void setSearchQuery(String query)
    {
        // Submits the query, then collapses the view for an empty query and expands it otherwise;
        // the fragment's exit check calls this with "" to clear the search.
        searchView.setQuery(query, true);
        searchView.setIconified(query.isEmpty());
    }

    @Override
    protected void setToolbarTitle(String title)
    {
        host.setToolbarTitle(title);
    }

    @Override
    public void setProgressVisible(boolean visible)
    {
        host.setProgressVisible(visible);
    }

    @Override
    public void setRefreshEnabled(boolean enabled)
    {
        host.setRefreshEnabled(enabled);
    }

    @Override
    public void submitPagingData(Lifecycle lifecycle, PagingData<FontModel> stmts)
    {
        adapter.submitData(lifecycle, stmts);
    }

    @Override
    public void showChips(List<String> chips)
    {
        // A TreeSet sorts the names in natural String order and drops duplicates, so ["serif",
        // "Display", "serif"] becomes the chips "Display" and "serif", because uppercase sorts
        // first.
        TreeSet<String> sorted = new TreeSet<>(chips);
        // Old chips are removed first, so each new emission replaces the set instead of adding to
        // it.
        chipGroup.removeAllViews();
        for (final String clip : sorted)
        {
            Chip chip = new Chip(getContext2());
            chip.setText(clip);
            chip.setOnClickListener(v -> onChipClicked(clip, v));
            chipGroup.addView(chip);
        }
    }

    @Override
    public void unbindListeners()
    {
        // Undoes bindListeners and also hides progress and stops any refresh spinner, so nothing
        // keeps spinning after the screen stops.
        setProgressVisible(false);
        swipeRefresh.setEnabled(false);
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setOnRefreshListener(null);
        setRefreshEnabled(false);
        searchView.setOnQueryTextListener(null);
    }
}
