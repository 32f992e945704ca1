/*
 * Study screen that pages through the questions of the database named in its arguments.
 * onViewCreated starts a QuestionSearch from the router's shared query and bookmark filter and
 * hands each PagingData to the presenter; after a load finishes, loadInitialPage jumps once per
 * view to the requested or last saved page. Presenter callbacks and Markdown link actions open
 * editors, toggle bookmarks, copy text or open media, and the menu adds questions, toggles quiz
 * mode or opens the list. The current page goes to preferences in onStop, quiz mode to the saved
 * state.
 */
package study;

import timber.log.Timber;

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

import app.base.BaseActivityFragment;
import app.files.ClipboardUtils;
import app.files.StringUtils;
import app.files.TextPatterns;
import app.icons.IconSpec;
import app.icons.IconTextDrawable;
import app.markdown.MarkdownCallbacks;
import app.zenleren.presenters.BookmarkPresenter;
import app.zenleren.presenters.QuestionSearch;

import preferences.PrefStore;


import org.eu.thedoc.shelper.zenleren.models.question.Question;

import java.util.regex.Matcher;

public class StudyFragment extends BaseActivityFragment implements QuestionPresenter.Callbacks, BookmarkPresenter.BookmarkListener, MarkdownCallbacks {

  /**
   * Set after the first jump in a view and cleared in onViewCreated, so each new view jumps once.
   */
  private boolean restored = false;
  /**
   * PrefStore opened with the database name, rebuilt with every view; holds the page index written
   * in onStop.
   */
  private PrefStore progressTracker;
  private QuestionPresenter presenter;
  private QuestionSearch pagingViewModel;

  /**
   * Survives recreation through the is-quiz-mode saved-state key and is pushed to each new
   * presenter.
   */
  private Boolean quizEnabled = Boolean.FALSE;

  /**
   * Null when there are no arguments or no args-id; loadInitialPage removes the key after use, so
   * later calls return null.
   */
  private Integer getArgumentId() {
    Integer questionModelId = null;
    if (getArguments() != null) {
      if (getArguments().containsKey("args-id")) {
        questionModelId = getArguments().getInt("args-id");
      }
    }
    return questionModelId;
  }

  @Nullable
  private String getArgumentDatabase() {
    String database = null;
    if (getArguments() != null) {
      if (getArguments().containsKey("args-database")) {
        database = getArguments().getString("args-database");
      }
    }
    return database;
  }

  /**
   * A null id leaves args-id out, so the first view opens the page saved for this database
   * instead.
   */
  public static StudyFragment newInstance(String database, @Nullable Integer currentQuestionId) {
    Bundle args = new Bundle();
    args.putString("args-database", database);
    if (currentQuestionId != null) {
      args.putInt("args-id", currentQuestionId);
    }
    StudyFragment fragment = new StudyFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Runs on every emission, and each adds a fresh one-shot load listener, so loadInitialPage runs
   * once that PagingData finishes a refresh.
   */
  private void onPagingData(Bundle savedInstanceState, PagingData<Question> pagingData) {
    presenter.submitPagingData(getViewLifecycleOwner().getLifecycle(), pagingData);
    presenter.addLoadListener(() -> this.loadInitialPage(savedInstanceState));
  }

  private void loadInitialPage(Bundle savedInstanceState) {
    // Jumps only on a fresh start and once per view, so later reloads keep the user's page. args-id
    // serves the first view only; a view rebuilt on coming back opens the page saved in onStop.
    if (savedInstanceState == null && !restored) {
      int position;
      // Example: opened with args-id 7 the pager goes to page 7 and the key is dropped; without
      // it, the page onStop stored, or 0 if none.
      if (getArgumentId() == null) {
        position = progressTracker.getInt(getString(R.string.currentIdKey), 0);
      } else {
        position = getArgumentId();
        getArguments().remove("args-id");
      }
      presenter.setCurrentPage(position);
      restored = true;
    }
    // Runs after every completed load, also when the jump is skipped, so the empty view matches
    // the new data.
    presenter.updateEmptyState();
  }

  //region BookmarkActions

  @Override
  public void onBookmarkChanged(long questionId) {
  }

  //endregion

  //region QuestionPresenter.Callbacks

  @Override
  public void onEditQuestion(@Nullable Question questionModel) {
    String databaseName = getArgumentDatabase();
    // The id's absolute value is passed, so an id of -5 is sent as 5; null opens the editor with
    // id 0, as the Add menu does.
    if (questionModel != null) {
      getComponent().createNavigator().openQuestionEdit(Math.abs(questionModel.getId()), databaseName);
    } else {
      Timber.w("question-model is null");
      getComponent().createNavigator().openQuestionEdit(0L, databaseName);
    }
  }

  @Override
  public void onToggleBookmark(Question questionModel) {
    // Writes the inverse of the flag the bound item carried, in the database named by the
    // arguments.
    getComponent().getDbManager()
    .getBookmarkPresenter()
    .updateBookmark(getComponent().getDbManager().getDatabase(getArgumentDatabase()), questionModel.getId(),
          !questionModel.isBookmarked());
  }

  //endregion

  //region ContentMarkdown

  @Override
  public void onEdit(String text) {
    showInfo(text);
  }

  @Override
  public void onFocus(String text) {
    if (StringUtils.isEmpty(text)) {
      return;
    }
    ClipboardUtils.copyText(requireContext(), text);
  }

  @Override
  public void onPaste(String text) {
    if (StringUtils.isEmpty(text)) {
      return;
    }
    // Only the first spoiler match is used and its first group copied, flagged as possibly
    // sensitive; text without a match copies nothing.
    Matcher matcher = TextPatterns.MarkdownPattern.SPOILER.pattern.matcher(text);
    if (matcher.find()) {
      ClipboardUtils.copyTextMaybeSensitive(requireContext(), matcher.group(1), true);
    }
  }

  @Override
  public void onView(String text) {
    resultDispatcher.openUrl(text);
  }

  @Override
  public void onOpen(String text) {
    // A single item is wrapped in a one-element list for the gallery.
    getComponent().createNavigator().openGalleryFirst(Lists.of(text));
  }

  @Override
  public void onCopy(String text) {
    // do nothing
  }

  @Override
  public void onJump(String text) {
    // do nothing
  }

  @Override
  public void onShare(String text) {
    // do nothing
  }

  //endregion

  /**
   * Resets an active bookmark filter or search query and returns to the first page;
   * returns true only when neither was set.
   */
  @Override
  public boolean allowsExit() {
    String message;
    // The bookmark filter is handled first: with a filter and a query both set, one call resets
    // the filter to the QuestionSearch default and the next clears the query; only a call finding
    // neither set returns true.
    if (getComponent().getRouter().isQuestionBookmarkFilter()) {
      getComponent().getRouter().setQuestionBookmarkFilter(this.pagingViewModel.getDefaultBookmarkFilter());
      // Search reruns with the unchanged query and the new filter, and the pager goes back to page
      // 0 for the new results.
      this.pagingViewModel.setSearchQuery(getComponent().getRouter().getQuestionSearchQuery(), getComponent().getRouter().isQuestionBookmarkFilter());
      presenter.setCurrentPage(0);
      message = "Bookmark search reset";
    } else {
      if (!getComponent().getRouter().getQuestionSearchQuery().isEmpty()) {
        getComponent().getRouter().setQuestionSearchQuery("");
        // The shared search field still holds the list's query; it is emptied and closed with it.
        getComponent().getNavigationHost().getSearchView().setQuery("", false);
        getComponent().getNavigationHost().getSearchView().setIconified(true);
        this.pagingViewModel.setSearchQuery("", getComponent().getRouter().isQuestionBookmarkFilter());
        presenter.setCurrentPage(0);
        message = "Search query reset";
      } else {
        return true;
      }
    }
    showInfo(message);
    return false;
  }

  //region Creation, menu and so on

  @Override
  @Nullable
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // The navigation host serves as the presenter's ChangelogDataSource; the presenter is rebuilt
    // with every view, so onViewCreated must configure it again.
    this.presenter = new PagerQuestionPresenter(inflater, container, getComponent().getNavigationHost(),
                                                 getComponent().getSettingsPrefs(), getComponent().getContentsView());
    return presenter.getView();
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    this.progressTracker = new PrefStore(getContext(), getArgumentDatabase());
    this.restored = false;
    if (savedInstanceState != null) {
      if (savedInstanceState.containsKey("is-quiz-mode")) {
        this.quizEnabled = savedInstanceState.getBoolean("is-quiz-mode");
      }
    }
    // Each new view, restored or rebuilt on coming back, starts in the fragment's quiz mode.
    presenter.setQuizEnabled(this.quizEnabled);
    // The media name must be set before items bind, since the presenter caches the media path on
    // first use.
    this.presenter.setDatabaseName(getArgumentDatabase());
    this.presenter.setMediaFileName(getArgumentDatabase());
    Timber.d("Starting with %s database and id %s", getArgumentDatabase(), getArgumentId());

    // Query and filter come from the router, so a view rebuilt after leaving and returning resumes
    // the same search.
    String query = getComponent().getRouter().getQuestionSearchQuery();
    boolean onlyBookmarks = getComponent().getRouter().isQuestionBookmarkFilter();

    this.pagingViewModel = new QuestionSearch();
    pagingViewModel.startSearch(getComponent().getDbManager().getDatabase(getArgumentDatabase()), query, onlyBookmarks);
    // Observed with the view's lifecycle; every emission sees the savedInstanceState this view was
    // created with.
    pagingViewModel.pagedResults
    .observe(getViewLifecycleOwner(), pagingData -> this.onPagingData(savedInstanceState, pagingData));
  }

  @Override
  public void onStart() {
    super.onStart();
    // Listeners added here are removed in onStop, so callbacks reach the fragment only while it is
    // started.
    presenter.addListener(this);
    getComponent().getDbManager().getBookmarkPresenter().addListener(this);
    getComponent().getContentsView().setLinkListener(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    // The page index saved here is what loadInitialPage reads when no args-id is given.
    progressTracker.putInt(getString(R.string.currentIdKey), presenter.getCurrentPage());
    Timber.i("saving prefs_current_id %s", presenter.getCurrentPage());
    presenter.removeListener(this);
    getComponent().getDbManager().getBookmarkPresenter().removeListener(this);
    getComponent().getContentsView().setLinkListener(null);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Quiz mode is the only state saved here; the page position goes to preferences in onStop.
    outState.putBoolean("is-quiz-mode", this.quizEnabled);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
    inflater.inflate(R.menu.studyMenu, menu);
    menu.findItem(R.id.menuAdd).setIcon(new IconTextDrawable(
      getContext(), new IconSpec("miro add")));
    menu.findItem(R.id.menuQuiz).setIcon(new IconTextDrawable(
      getContext(), new IconSpec("miro school")));
    menu.findItem(R.id.menuList).setIcon(
      new IconTextDrawable(getContext(), new IconSpec("miro format list bulleted")));
  }

  @Override
  public boolean onMenuItemSelected(@NonNull MenuItem item) {
    if (item.getItemId() == R.id.menuAdd) {
      // Id 0 opens the editor for a new question, matching onEditQuestion with null.
      getComponent().createNavigator().openQuestionEdit(0L, getArgumentDatabase());
      return true;
    } else if (item.getItemId() == R.id.menuQuiz) {
      String message;
      // The flag is flipped before the presenter is told, so onSaveInstanceState stores the new
      // mode.
      if (quizEnabled) {
        quizEnabled = false;
        message = "Quiz Mode disabled.";
      } else {
        quizEnabled = true;
        message = "Quiz mode activated!\n\nTap the card to reveal the answer.";
      }
      this.toastHelper.showInfo(message);
      // The adapter refreshes every item at once.
      presenter.setQuizEnabled(quizEnabled);
      return true;
    } else if (item.getItemId() == R.id.menuList) {
      getComponent().createNavigator().openQuestionList(getArgumentDatabase(), this.presenter.getCurrentPage());
      return true;
    }
    return false;
  }

  //endregion
}
