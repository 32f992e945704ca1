/*
 * Shows a searchable, paged list of questions from the database named in the fragment arguments.
 * The fragment links a QuestionListView, which handles the UI, to a QuestionSearch presenter.
 * Query text and the bookmark filter go to the presenter and are also stored in the router, where
 * onViewCreated reads them back. Bookmark changes and deletions go to presenters taken from the
 * component's db manager, and the fragment is their listener only between onStart and onStop.
 * onCreateView must run first, because every later callback uses the view and presenter it
 * creates.
 */
package app.questions;

import org.eu.thedoc.shelper.zenleren.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.paging.PagingData;

import logging.Log2;

import org.eu.thedoc.shelper.zenleren.models.question.Question;

import app.base.BaseActivityFragment;

import app.zenleren.presenters.BookmarkPresenter;
import app.zenleren.presenters.DeletePresenter;
import app.zenleren.presenters.QuestionSearch;


public class QuestionListFragment extends BaseActivityFragment
        implements QuestionListView.QuestionListListener, BookmarkPresenter.BookmarkListener, DeletePresenter.DeleteListener {

    private QuestionListView view;
    private QuestionSearch presenter;
    private boolean scrolled;

    @Nullable
    private String getCurrentDatabase() {
        // Returns null when no arguments were set, and that null is passed as is to getDatabase.
        return getArguments() != null ? getArguments().getString("args-current-database") : null;
    }

    /**
     * The position is stored as args-current-id and is used once, after the first load completes,
     * to scroll the list to it.
     */
    public static QuestionListFragment newInstance(String questionDatabase, int position) {
        Bundle args = new Bundle();
        args.putInt("args-current-id", position);
        args.putString("args-current-database", questionDatabase);
        QuestionListFragment fragment = new QuestionListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSearchQueryChanged(String s) {
        presenter.setSearchText(s);
        getComponent().getRouter().setQuestionSearchQuery(s);
    }

    @Override
    public void onBookmarkClicked(Question question) {
        // Sends the negation of the question's current flag, so a bookmarked question is
        // unbookmarked and an unbookmarked one is bookmarked.
        getComponent().getDbManager().getBookmarkPresenter().updateBookmark(getComponent().getDbManager().getDatabase(getCurrentDatabase()), question.getId(), !question.isBookmarked());
    }

    @Override
    public void onBookmarkChanged(long questionId) {

    }

    @Override
    public void onQuestionRemoved(Question item) {
        getComponent().getDbManager().getDeletePresenter().delete(getComponent().getDbManager().getDatabase(getCurrentDatabase()), item.getId());
    }

    @Override
    public void onDeleted() {

    }

    @Override
    public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.question_list, menu);
    }

    @Override
    public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.menu_bookmarks) {
            // toggleBookmarkFilter returns the new filter state, which is copied into the router
            // so the next onViewCreated starts the search with it.
            boolean bookmarksOnly = presenter.toggleBookmarkFilter();
            getComponent().getRouter().setQuestionBookmarkFilter(bookmarksOnly);
            return true;
        }
        return super.onMenuItemSelected(menuItem);
    }

    /**
     * Each back press clears at most one filter, the bookmark filter first and then a non-empty
     * query, and returns false to keep the screen open; it returns true only when neither filter
     * is set.
     */
    @Override
    public boolean allowsExit() {
        if (getComponent().getRouter().isQuestionBookmarkFilter()) {
            boolean bookmarksOnly = presenter.toggleBookmarkFilter();
            getComponent().getRouter().setQuestionBookmarkFilter(bookmarksOnly);
            showInfo("Bookmark search reset");
            return false;
        } else if (!getComponent().getRouter().getQuestionSearchQuery().isEmpty()) {
            // setSearchQuery submits the empty query, which reaches onSearchQueryChanged while
            // search is bound and clears the query in both the presenter and the router.
            view.setSearchQuery("");
            showInfo("Search query reset");
            return false;
        }
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = new QuestionListViewImpl(inflater, container, getComponent().getNavigationHost(), getComponent().getContentsView());
        presenter = new QuestionSearch();
        return view.getView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Search and the listeners are attached here and detached in onStop, so view and presenter
        // callbacks reach this fragment only while it is started.
        view.bindSearch();
        view.addListener(this);
        getComponent().getDbManager().getBookmarkPresenter().addListener(this);
        getComponent().getDbManager().getDeletePresenter().addListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        view.unbindSearch();
        view.removeListener(this);
        getComponent().getDbManager().getBookmarkPresenter().removeListener(this);
        getComponent().getDbManager().getDeletePresenter().removeListener(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Puts the stored query into the search bar, then starts the search with that same query
        // and the stored bookmark filter so the two match.
        this.view.setSearchQuery(getComponent().getRouter().getQuestionSearchQuery());
        presenter.startSearch(getComponent().getDbManager().getDatabase(getCurrentDatabase()), getComponent().getRouter().getQuestionSearchQuery(), getComponent().getRouter().isQuestionBookmarkFilter());
        // The observer is tied to the view lifecycle, so emissions stop when the view is destroyed
        // even if the fragment itself lives on.
        presenter.pagedResults.observe(getViewLifecycleOwner(), pagedList -> submitPagingData(pagedList));
    }

    private void submitPagingData(PagingData data) {
        view.submitData(getViewLifecycleOwner().getLifecycle(), data);
        // Every submission adds a new load listener; each one fires once, after the next refresh
        // finishes loading, and then removes itself.
        view.addLoadCompleteListener(this::refreshEmptyState);
    }

    private void refreshEmptyState() {
        view.updateEmptyState();
        // The list opens once at the page that the study screen showed.
        if (!scrolled && getArguments() != null) {
            // Setting scrolled stops later loads, such as those from a new search, from jumping
            // back to this position.
            view.scrollToPosition(getArguments().getInt("args-current-id"));
            scrolled = true;
        }
    }

    @Override
    public void onQuestionOpened(Question question, int relativePosition) {
        Log2.debug("onQuestionClick .position %s", relativePosition);
        // The navigator receives the database name and the list position; the Question object is
        // not passed on.
        getComponent().createNavigator().openQuestion(getCurrentDatabase(), relativePosition, true);
    }
}
