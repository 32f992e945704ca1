/*
 * Declares what screens hosted in an activity may ask of it: the activity itself, its search view
 * and refresh layout, and setters for loading, busy, visibility, titles and the selected database.
 * The two-flag overloads take the downloading and searching states as separate values.
 */
package changelog;

import android.app.Activity;

import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The host activity's toolbar, search view, refresh layout and content state, as the screens
 * inside it use them.
 */
public interface ChangelogDataSource {

    Activity getActivity();

    SearchView getSearchView();

    SwipeRefreshLayout getRefreshLayout();

    SwipeRefreshLayout getSwipeRefreshLayout();

    void setLoading(boolean isLoading);

    void setLoading(boolean downloading, boolean searching);

    void load(boolean downloading, boolean searching);

    void setBusy(boolean busy);

    void setBusy(boolean downloading, boolean searching);

    void setProgressVisible(boolean visible);

    void setRefreshEnabled(boolean enabled);

    void setContentVisible(boolean isVisible);

    void setEmptyVisible(boolean isVisible);

    void setSearchEnabled(boolean enabled);

    void setSearchVisible(boolean visible);

    void setNavigationEnabled(boolean enabled);

    void setTitle(String title);

    void setToolbarTitle(String title);

    void setScreenTitle(String title);

    void setDatabaseName(String databaseName);

    void selectDatabase(String databaseName);

    void loadMedia(String databaseName);
}
