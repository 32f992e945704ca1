/*
 * An abstract view holder for the main screen, typed on DialogHost. Subclasses supply the toolbar,
 * search view, container and refresh layout, and the three setters turn the loading bar, the
 * content and the empty text on or off.
 */
package views;

import android.widget.FrameLayout;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.view.ViewHolder;

import host.DialogHost;

/**
 * The main screen: toolbar with its search view, a progress bar, an empty text and the container
 * that the screens are shown in, inside a refresh layout.
 */
public abstract class MainScreen extends ViewHolder<DialogHost> {

    public abstract Toolbar getToolbar();

    public abstract SearchView getSearchView();

    public abstract FrameLayout getContainer();

    public abstract SwipeRefreshLayout getRefreshLayout();

    public abstract void setLoading(boolean isLoading);

    public abstract void setContentVisible(boolean isVisible);

    public abstract void setEmptyVisible(boolean isVisible);
}
