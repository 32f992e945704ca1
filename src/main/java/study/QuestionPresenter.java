/*
 * Abstract contract for the study screen's question view: the fragment pushes paging data, names,
 * quiz mode and page position in, and receives user requests through Callbacks listeners held by
 * the ViewHolder base.
 */
package study;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.paging.PagingData;

import app.view.ViewHolder;

import org.eu.thedoc.shelper.zenleren.models.question.Question;

import listeners.LoadCompleteListener;

/**
 * onToggleBookmark asks to toggle a bookmark. onEditQuestion asks to open the editor, where
 * null means a new question.
 */
abstract class QuestionPresenter extends ViewHolder<QuestionPresenter.Callbacks> {

  public interface Callbacks {
    void onToggleBookmark(Question questionModel);

    void onEditQuestion(@Nullable Question questionModel);
  }

  public abstract void setDatabaseName(String databaseName);

  public abstract int getCurrentPage();

  /**
   * The pager implementation fires the listener once, after a refresh moves from loading to
   * finished, then removes it.
   */
  abstract void addLoadListener(LoadCompleteListener listener);

  public abstract void setQuizEnabled(Boolean quizEnabled);

  public abstract void setCurrentPage(int position);

  public abstract void setMediaFileName(String database);

  public abstract void submitPagingData(Lifecycle lifecycle, PagingData<Question> pagingData);

  public abstract void updateEmptyState();
}
