/*
 * Presents questions one per page in a ViewPager2 fed by StudyQuestionAdapter, with next, previous
 * and edit buttons and an empty view that doubles as an add button. The fragment drives it through
 * QuestionPresenter: it submits PagingData and sets quiz mode, names and page, while registered
 * Callbacks receive edit and bookmark requests. The adapter asks getMediaPath while binding, so
 * setMediaFileName must come first.
 */
package study;

import timber.log.Timber;

import org.eu.thedoc.shelper.zenleren.R;

import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Lifecycle;
import androidx.paging.CombinedLoadStates;
import androidx.paging.LoadState;
import androidx.paging.PagingData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.files.ViewFadeUtils;
import app.reader.ContentsView;
import app.resources3.IntegerIds;

import changelog.ChangelogDataSource;

import java.io.File;


import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import observers.AdapterChangeObserver;

import preferences.PrefStore;

import org.eu.thedoc.fonts.utils.FontPreferences;
import org.eu.thedoc.shelper.zenleren.models.question.Question;

import listeners.LoadCompleteListener;

class PagerQuestionPresenter extends QuestionPresenter implements StudyQuestionAdapter.ItemActions {

  private final ChangelogDataSource dataSource;
  private final ViewPager2 pager;
  private final PrefStore prefStore;
  private final StudyQuestionAdapter adapter;
  private final AppCompatTextView emptyView;
  /**
   * Set through setMediaFileName; read only the first time getMediaPath builds mediaFile.
   */
  private String mediaName;
  /**
   * Cached media location; once built it is kept even if mediaName changes later.
   */
  private File mediaFile;
  private AdapterChangeObserver emptyObserver;

  public PagerQuestionPresenter(LayoutInflater inflater, @Nullable ViewGroup container, ChangelogDataSource dataSource, PrefStore prefStore, ContentsView markdown) {
    // The layout must be set before any findView call below, since each looks up inside it.
    setView(inflater.inflate(R.layout.fragmentStudy, container, false));
    this.dataSource = dataSource;
    this.prefStore = prefStore;
    this.pager = findView(R.id.pager);
    this.adapter = new StudyQuestionAdapter(getContext2(), markdown.buildConfiguration(), this);
    this.emptyView = findView(R.id.emptyView);
    this.emptyView.setOnClickListener(this::onAddClicked);
    pager.setAdapter(adapter);

    FontPreferences fontPreferences = new FontPreferences(getContext2());
    loadCustomFont(fontPreferences.getFontPath("key"));
    // Stored size from preferences, else the default integer resource; the adapter converts it to
    // pixels when setting it.
    int textSize = this.prefStore.getInt(this.getString2(R.string.textSizeKey), this.getContext2().getResources().getInteger(IntegerIds.defaultTextSize));
    this.adapter.setTextSize(textSize);
    // Registered before any data arrives so the first load already updates the empty view.
    this.adapter.registerAdapterDataObserver(getEmptyObserver());

    Button nextButton = findView(R.id.nextButton);
    nextButton.setOnClickListener(this::onNextClicked);

    Button previousButton = findView(R.id.previousButton);
    previousButton.setOnClickListener(this::onPreviousClicked);

    Button editButton = findView(R.id.editButton);
    editButton.setOnClickListener(this::onEditClicked);
  }

  private void onAddClicked(View view) {
    for (Callbacks callback : getListeners()) {
      callback.onEditQuestion(null);
    }
  }

  private void onNextClicked(View view) {
    pager.setCurrentItem(pager.getCurrentItem() + 1, true);
  }

  private void onPreviousClicked(View view) {
    pager.setCurrentItem(pager.getCurrentItem() - 1, true);
  }

  /**
   * itemAt returns null at or past the item count, and a null edit request opens the editor with
   * id 0, like adding a question.
   */
  private void onEditClicked(View view) {
    for (Callbacks callback : getListeners()) {
      callback.onEditQuestion(adapter.itemAt(pager.getCurrentItem()));
    }
  }

  /**
   * A blank path keeps the default typeface; the path part of the Uri is read as a file, and any
   * failure, including a null path, is only logged.
   */
  private void loadCustomFont(String filePath) {
    try {
      if (!filePath.isBlank()) {
        Timber.i("custom font loaded: %s", filePath);
        this.adapter.setTypeface(Typeface.createFromFile(Uri.parse(filePath).getPath()));
      }
    } catch (Exception e) {
      Timber.e(e);
    }
  }

  /**
   * Created once and reused, so the same instance is registered and can be found again.
   */
  private RecyclerView.AdapterDataObserver getEmptyObserver() {
    if (this.emptyObserver == null) {
      this.emptyObserver = new AdapterChangeObserver(this::updateEmptyState);
    }
    return this.emptyObserver;
  }

  /**
   * Built on first call and then cached. Java's File collapses the doubled slashes, so a media
   * name of quiz.db gives filesDir/Media/quiz.db; with mediaName still null, the File constructor
   * throws NullPointerException.
   */
  @Override
  public String getMediaPath() {
    if (mediaFile == null) {
      final File mediaDir = new File(this.getContext2()
                                        .getFilesDir(), "//Media//");
      this.mediaFile = new File(mediaDir, mediaName);
    }
    return mediaFile.getPath();
  }

  @Override
  public void onBookmarkClicked(Question questionModel) {
    for (Callbacks callback : getListeners()) {
      callback.onToggleBookmark(questionModel);
    }
  }

  @Override
  public void updateEmptyState() {
    if (adapter != null) {
      if (adapter.getItemCount() == 0) {
        ViewFadeUtils.fadeIn(emptyView);
      } else {
        ViewFadeUtils.fadeOut(emptyView);
      }
    }
  }

  @Override
  public int getCurrentPage() {
    return this.pager.getCurrentItem();
  }

  /**
   * Each call adds its own listener with its own wasLoading flag, so a NotLoading state already
   * present when it registers is ignored until a Loading refresh has been seen. After an error it
   * stays registered and can still fire on a later successful refresh.
   */
  @Override
  public void addLoadListener(LoadCompleteListener listener) {
    this.adapter.addLoadStateListener(new Function1<CombinedLoadStates, Unit>() {
      boolean wasLoading;

      @Override
      public Unit invoke(CombinedLoadStates loadStates) {
        if (loadStates.getRefresh() instanceof LoadState.Loading) {
          this.wasLoading = true;
        } else if (loadStates.getRefresh() instanceof LoadState.NotLoading) {
          // notify once, after the first refresh has finished
          if (this.wasLoading) {
            listener.onLoadComplete();
            PagerQuestionPresenter.this.adapter.removeLoadStateListener(this);
          }
        } else if (loadStates.getRefresh() instanceof LoadState.Error) {
          Timber.e("loading error");
        }
        return Unit.INSTANCE;
      }
    });
  }

  @Override
  public void setQuizEnabled(Boolean quizEnabled) {
    this.adapter.setQuizMode(quizEnabled);
  }

  @Override
  public void setCurrentPage(int position) {
    Timber.i("setCurrentItem %s", position);
    // Jumps without animation, unlike the next and previous buttons.
    this.pager.setCurrentItem(position, false);
  }

  @Override
  public void setMediaFileName(String database) {
    this.mediaName = database;
  }

  @Override
  public void setDatabaseName(String databaseName) {
    this.dataSource.setDatabaseName(databaseName);
  }

  @Override
  public void submitPagingData(Lifecycle lifecycle, PagingData<Question> pagingData) {
    adapter.submitData(lifecycle, pagingData);
  }
}
