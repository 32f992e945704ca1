/*
 * Inflates the question list layout, sets up a RecyclerView with a QuestionListAdapter, and turns
 * adapter callbacks and search bar events into QuestionListListener calls, one for each registered
 * listener. The search bar belongs to the hosting screen, so bindSearch and unbindSearch show or
 * hide it and install or clear its query listener. An empty label fades in when the adapter
 * reports no items. It is checked through an adapter data observer and also through load-complete
 * callbacks requested by the fragment.
 */
package app.questions;

import org.eu.thedoc.shelper.zenleren.R;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.Lifecycle;
import androidx.paging.CombinedLoadStates;
import androidx.paging.LoadState;
import androidx.paging.PagingData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import changelog.ChangelogDataSource;

import app.files.ViewFadeUtils;

import app.reader.ContentsView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import listeners.LoadCompleteListener;

import logging.Log2;

import observers.AdapterChangeObserver;

import org.eu.thedoc.shelper.zenleren.models.question.Question;


class QuestionListViewImpl extends QuestionListView implements QuestionListAdapter.QuestionItemListener {

    private final QuestionListAdapter adapter;
    private final ChangelogDataSource searchBar;
    private final AppCompatTextView emptyView;
    private AdapterChangeObserver emptyStateObserver;

    public QuestionListViewImpl(LayoutInflater inflater, @Nullable ViewGroup parent, ChangelogDataSource searchBar, ContentsView contentsView) {
        setView(inflater.inflate(R.layout.fragment_question_list, parent, false));
        this.searchBar = searchBar;
        RecyclerView recyclerView = findView(R.id.question_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext2()));
        emptyView = findView(R.id.empty_view);
        adapter = new QuestionListAdapter(contentsView.buildConfiguration(), this);
        // Registers an observer built with updateEmptyState as its callback, so the empty label
        // can follow adapter change notifications as well as completed loads.
        adapter.registerAdapterDataObserver(getEmptyStateObserver());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Creates the observer on the first call and returns the same instance on later calls.
     */
    private AdapterChangeObserver getEmptyStateObserver() {
        if (emptyStateObserver == null) {
            emptyStateObserver = new AdapterChangeObserver(this::updateEmptyState);
        }
        return emptyStateObserver;
    }

    private boolean onQuestionMenuItemSelected(Question question, MenuItem menuItem) {
        int id = menuItem.getItemId();
        // Only the remove item is handled, and it is sent to every listener; any other item
        // returns false, which reports it as not handled.
        if (id == R.id.menu_remove) {
            for (QuestionListListener listener : getListeners()) {
                listener.onQuestionRemoved(question);
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onBookmarkToggled(Question question) {
        for (QuestionListListener listener : getListeners()) {
            listener.onBookmarkClicked(question);
        }
    }

    @Override
    public boolean onQuestionLongClick(View view, Question question) {
        // The popup is anchored to the pressed row view; returning true consumes the long press.
        PopupMenu menu = new PopupMenu(getContext2(), view);
        menu.getMenuInflater().inflate(R.menu.question_item, menu.getMenu());
        menu.setOnMenuItemClickListener((item) -> onQuestionMenuItemSelected(question, item));
        menu.show();
        return true;
    }

    @Override
    public void onQuestionClick(Question question, int position) {
        for (QuestionListListener listener : getListeners()) {
            listener.onQuestionOpened(question, position);
        }
    }

    public void updateEmptyState() {
        // For example, a search with no matches leaves the adapter with zero items and fades the
        // label in, and any loaded row fades it out.
        if (adapter != null) {
            int itemCount = adapter.getItemCount();
            if (itemCount == 0) {
                ViewFadeUtils.fadeIn(emptyView);
            } else {
                ViewFadeUtils.fadeOut(emptyView);
            }
        }
    }

    @Override
    public void addLoadCompleteListener(final LoadCompleteListener listener) {
        // The listener keeps its own loading flag and calls onLoadComplete only on a NotLoading
        // refresh that follows a Loading one, so an idle state seen at registration does not
        // count. After firing it removes itself, so each listener fires once. An Error refresh is
        // only logged and keeps the listener waiting for a later successful refresh.
        adapter.addLoadStateListener(new Function1<CombinedLoadStates, Unit>() {
            boolean loading;

            @Override
            public Unit invoke(CombinedLoadStates states) {
                if (states.getRefresh() instanceof LoadState.Loading) {
                    loading = true;
                } else if (states.getRefresh() instanceof LoadState.NotLoading) {
                    if (loading) {
                        listener.onLoadComplete();
                        adapter.removeLoadStateListener(this);
                    }
                } else if (states.getRefresh() instanceof LoadState.Error) {
                    Log2.error("loading error");
                }
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public void bindSearch() {
        searchBar.setSearchVisible(true);
        searchBar.getSearchView().setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Log2.info("Searching for %s", query);
                for (QuestionListListener listener : getListeners()) {
                    listener.onSearchQueryChanged(query);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Text changes that arrive while the search view is iconified are ignored and are
                // not forwarded; submit events are not filtered this way.
                if (searchBar.getSearchView().isIconified()) {
                    return true;
                }
                Log2.debug("Searching for %s", newText);
                for (QuestionListListener listener : getListeners()) {
                    listener.onSearchQueryChanged(newText);
                }
                return true;
            }
        });
    }

    @Override
    public void unbindSearch() {
        // Clears the query listener, so search bar events stop reaching this list's listeners once
        // search is unbound.
        searchBar.getSearchView().setOnQueryTextListener(null);
        searchBar.setSearchVisible(false);
    }

    @Override
    public void setSearchQuery(String query) {
        // Passing true submits the query, which goes through onQueryTextSubmit to the listeners
        // while search is bound; an empty query also collapses the search view.
        searchBar.getSearchView().setQuery(query, true);
        if (query.isEmpty()) {
            searchBar.getSearchView().setIconified(true);
        }
    }

    @Override
    public void submitData(Lifecycle lifecycle, PagingData<Question> questionPagingData) {
        adapter.submitData(lifecycle, questionPagingData);
    }

    @Override
    public void scrollToPosition(int position) {
        // No field keeps the RecyclerView, so it is looked up again from the view.
        RecyclerView recyclerView = findView(R.id.question_list);
        recyclerView.scrollToPosition(position);
    }
}
