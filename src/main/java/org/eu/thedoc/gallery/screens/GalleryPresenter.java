/*
 * Abstract contract between GalleryFragment and GalleryView. The fragment drives the view through
 * these methods, and the view reports page selection, query changes and refresh back through
 * GalleryCallback listeners. bind and unbind are called as a pair from onStart and onStop.
 */
package org.eu.thedoc.gallery.screens;

import androidx.fragment.app.FragmentManager;

import app.view.ViewHolder;

import java.util.List;

abstract class GalleryPresenter extends ViewHolder<GalleryPresenter.GalleryCallback> {

    protected abstract void attachFragmentManager(FragmentManager fragmentManager);

    public abstract String getCurrentFilePath();

    public abstract String getCurrentUrl();

    public abstract String getQuery();

    public abstract void setLoading(boolean downloading, boolean searching);

    public abstract void bind();

    public abstract void setQuery(String query);

    protected abstract void setTitle(String title);

    public abstract void setBusy(boolean value);

    public abstract void setNavigationEnabled(boolean status);

    public abstract void setItems(int position, List<String> items);

    public abstract void setSearchEnabled(boolean status);

    public abstract void unbind();

    /**
     * Events that GalleryView sends to each listener returned by getListeners().
     */
    interface GalleryCallback {
        void onQueryChanged(String query);

        void onRefresh();

        void onPageSelected(int position);
    }
}
