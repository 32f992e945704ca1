/*
 * Contract between the font list fragment and its view. The fragment drives the toolbar, progress,
 * refresh, search text, paged rows and chips through these methods, and receives user actions as
 * FontListListener callbacks registered on the ViewHolder base.
 */
package app.fonts.list;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.paging.PagingData;

import java.util.List;

import org.eu.thedoc.fonts.models.FontModel;
import app.view.ViewHolder;

abstract class FontListView
        extends ViewHolder<FontListView.FontListListener>
{

    protected abstract void bindFragmentManager(FragmentManager fragmentManager);

    public abstract String getQuery();

    public abstract void setBusy(boolean downloading, boolean searching);

    public abstract void bindListeners();

    public abstract void setSearchQuery(String query);

    protected abstract void setToolbarTitle(String title);

    public abstract void setProgressVisible(boolean visible);

    public abstract void setRefreshEnabled(boolean enabled);

    public abstract void submitPagingData(Lifecycle lifecycle, PagingData<FontModel> stmts);

    public abstract void showChips(List<String> chips);

    public abstract void unbindListeners();

    /**
     * The implementation sends each of these callbacks to every registered listener.
     */
    interface FontListListener
    {
        void onQueryChanged(String query);

        void onRefresh();

        void onItemClick(FontModel font);

        void onItemLongClick(FontModel font);

        void onFontSelected(String family, String path);
    }

}
