/*
 * Defines what the question list screen needs from its UI: the fragment drives search binding,
 * paging data, scrolling and empty-state updates. User actions travel back through
 * QuestionListListener to the listeners held by the ViewHolder base.
 */
package app.questions;

import androidx.lifecycle.Lifecycle;
import androidx.paging.PagingData;

import listeners.LoadCompleteListener;

import app.view.ViewHolder;

import org.eu.thedoc.shelper.zenleren.models.question.Question;

abstract class QuestionListView extends ViewHolder<QuestionListView.QuestionListListener> {

    public abstract void updateEmptyState();

    public abstract void addLoadCompleteListener(LoadCompleteListener listener);

    public abstract void bindSearch();

    public abstract void unbindSearch();

    public abstract void setSearchQuery(String query);

    public abstract void scrollToPosition(int position);

    public abstract void submitData(Lifecycle lifecycle, PagingData<Question> questionPagingData);

    public interface QuestionListListener {

        void onQuestionOpened(Question question, int relativePosition);

        void onSearchQueryChanged(String query);

        void onBookmarkClicked(Question question);

        void onQuestionRemoved(Question question);
    }
}
