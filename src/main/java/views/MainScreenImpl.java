/*
 * Builds the main screen from the activity_main layout and gives MainScreen typed access to its
 * toolbar, search view, fragment container and refresh layout. The constructor passes the inflated
 * tree to setView. Every getter and visibility toggle then looks its view up by id through
 * findView, so none of them may run before construction finishes.
 */
package views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.eu.thedoc.shelper.zenleren.R;

public class MainScreenImpl extends MainScreen {

    public MainScreenImpl(LayoutInflater inflater, @Nullable ViewGroup parent) {
        // Inflates without attaching to parent. The parent only supplies layout parameters, and
        // whoever receives the view must add it to the hierarchy.
        setView(inflater.inflate(R.layout.activity_main, parent, false));
    }

    @Override
    public Toolbar getToolbar() {
        return findView(R.id.toolbar);
    }

    @Override
    public SearchView getSearchView() {
        return findView(R.id.search_view);
    }

    @Override
    public FrameLayout getContainer() {
        return findView(R.id.fragment_container);
    }

    @Override
    public SwipeRefreshLayout getRefreshLayout() {
        return findView(R.id.refresh_layout);
    }

    @Override
    public void setLoading(boolean isLoading) {
        findView(R.id.progress_bar).setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setContentVisible(boolean isVisible) {
        getContainer().setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setEmptyVisible(boolean isVisible) {
        findView(R.id.empty_view).setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
}
