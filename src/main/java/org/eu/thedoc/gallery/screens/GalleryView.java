/*
 * Concrete gallery presenter that inflates the gallery layout and shows GalleryAdapter in a
 * ViewPager2. Title, loading, busy, navigation and search toggles are passed on to the activity's
 * ChangelogDataSource. A page change sets the title to the current URI's file name and notifies
 * listeners; search text and swipe-to-refresh are forwarded to listeners too. bind attaches these
 * listeners and unbind detaches them and resets busy, refresh and navigation state. getCurrentUrl
 * indexes the adapter, so it needs setItems to have supplied the list first.
 */
package org.eu.thedoc.gallery.screens;

import logging.Log2;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import app.files.UriFileNames;
import changelog.ChangelogDataSource;
import pager.ImagePageTransformer;
import resources.IdResources;
import resources.LayoutResources;

import java.util.List;

class GalleryView extends GalleryPresenter {
    private final GalleryAdapter adapter;
    private final ViewPager2 pager;
    private final ChangelogDataSource dataSource;
    private final SearchView searchView;
    private final SwipeRefreshLayout swipeRefresh;
    /**
     * Created once and reused, so unbind passes the same instance that bind registered; a fresh
     * object would not be found by unregisterOnPageChangeCallback.
     */
    private ViewPager2.OnPageChangeCallback pageChangeCallback;
    private FragmentManager childFragmentManager;

    public GalleryView(LayoutInflater inflater,
                      @Nullable ViewGroup parent,
                      ChangelogDataSource dataSource) {
        super();
        setView(inflater.inflate(LayoutResources.fragmentGallery, parent, false));

        this.dataSource = dataSource;
        // The search view and the refresh layout belong to the activity, so listeners set on them
        // here stay attached until unbind clears them.
        this.searchView = dataSource.getSearchView();
        swipeRefresh = dataSource.getSwipeRefreshLayout();

        this.adapter = new GalleryAdapter();
        // findView searches the layout passed to setView above, so setView must run first.
        this.pager  = findView(IdResources.galleryPager);
        this.pager.setAdapter(adapter);
        // The default limit leaves offscreen pages to RecyclerView's own caching.
        this.pager.setOffscreenPageLimit(ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT);
        this.pager.setPageTransformer(new ImagePageTransformer());
    }

    @Override
    protected void attachFragmentManager(FragmentManager fragmentManager) {
        childFragmentManager = fragmentManager;
    }

    @Override
    public String getCurrentFilePath() {
        // The display name comes from UriFileNames.getSafeFileName; the same value is used as the
        // page title.
        return toFilePath(getCurrentUrl());
    }

    @Override
    public String getCurrentUrl() {
        // With an empty list the current item is 0 and adapter.getUrl throws
        // IndexOutOfBoundsException.
        return adapter.getUrl(pager.getCurrentItem());
    }

    @Override
    public String getQuery() {
        return searchView.getQuery().toString();
    }

    private String toFilePath(String uri) {
        return UriFileNames.getSafeFileName(getContext2(), Uri.parse(uri));
    }

    @Override
    public void setLoading(boolean downloading, boolean searching) {
        dataSource.setLoading(downloading, searching);
    }

    private ViewPager2.OnPageChangeCallback getPageChangeCallback() {
        if (pageChangeCallback == null) {
            // track the current page in the view pager,
            // so we know when to update the header and the toolbar
            pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    // the url at this position
                    String item = adapter.getUrl(position);

                    // The title becomes the selected page's file name, and each listener is then
                    // told; the fragment responds by invalidating the options menu.
                    setTitle(toFilePath(item));

                    for (GalleryCallback listener : getListeners()) {
                        listener.onPageSelected(position);
                    }
                    Log2.debug(".pos > %d .item > %s ", position, item);

                }
            };
        }
        return pageChangeCallback;
    }

    /**
     * The spinner is stopped right after listeners are called, because the fragment's onRefresh
     * starts no work to wait for.
     */
    private void onRefresh() {
        for (GalleryCallback listener : getListeners()) {
            listener.onRefresh();
        }
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void bind() {
        // The same cached callback is registered each time, so repeated bind and unbind pairs keep
        // exactly one registration.
        pager.registerOnPageChangeCallback(getPageChangeCallback());

        dataSource.setLoading(true, true);
        swipeRefresh.setOnRefreshListener(this::onRefresh);
        searchView.setQueryRefinementEnabled(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Text changes while the view is collapsed are not forwarded, while submits are
                // always forwarded.
                if (searchView.isIconified()) {
                    return true;
                }

                Log2.debug("Searching for %s", newText);
                for (GalleryCallback listener : getListeners()) {
                    listener.onQueryChanged(newText);
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                Log2.info("Searching for %s", query);
                for (GalleryCallback listener : getListeners()) {
                    listener.onQueryChanged(query);
                }
                return true;
            }
        });
    }

    @Override
    public void setQuery(String query) {
        // collapse the search view when the query is empty
        searchView.setQuery(query, true);
        searchView.setIconified(query.isEmpty());
    }

    @Override
    protected void setTitle(String title) {
        dataSource.setTitle(title);
    }

    @Override
    public void setBusy(boolean busy) {
        dataSource.setBusy(busy);
    }

    @Override
    public void setNavigationEnabled(boolean status) {
        dataSource.setNavigationEnabled(status);
    }

    /**
     * smoothScroll is false, so the pager jumps straight to the page without animating through the
     * others.
     */
    private void setCurrentPage(int position) {
        pager.setCurrentItem(position, false);
    }

    @Override
    public void setItems(int position, List<String> items) {
        adapter.submitList(items);
        // Posting defers the jump until after the adapter change has been handled on the UI
        // thread; for example, setItems(2, three URLs) lands on the third page.
        pager.post(() -> setCurrentPage(position));
    }

    @Override
    public void setSearchEnabled(boolean status) {
        dataSource.setSearchEnabled(status);
    }

    /**
     * Reverses bind: it clears busy, drops the page callback, disables and stops refresh, disables
     * navigation and detaches the search listener.
     */
    @Override
    public void unbind() {
        setBusy(false);
        pager.unregisterOnPageChangeCallback(getPageChangeCallback());
        swipeRefresh.setEnabled(false);
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setOnRefreshListener(null);

        setNavigationEnabled(false);
        searchView.setOnQueryTextListener(null);
    }
}
