/*
 * Binds paged Question items into cards that show the question text with markdown headings
 * stripped, plus a bookmark button whose icon and opacity follow the bookmark state. Clicks, long
 * clicks and bookmark taps go to the QuestionItemListener given at construction, and the adapter
 * changes no data itself. DiffUtil uses the id to decide whether two rows are the same item and
 * equals to decide whether a row must be rebound.
 */
package app.questions;

import org.eu.thedoc.shelper.zenleren.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.paging.PagingDataAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import io.noties.markwon.Markwon;

import markdown.view.MarkdownRenderer;

import org.eu.thedoc.shelper.zenleren.models.question.Question;


class QuestionListAdapter extends PagingDataAdapter<Question, QuestionListAdapter.QuestionViewHolder> {

    /**
     * Looks up the three item_question views once per holder, so binding does not search the view
     * hierarchy each time.
     */
    public static class QuestionViewHolder extends RecyclerView.ViewHolder {

        final AppCompatTextView titleView;
        final ImageButton bookmarkButton;
        final MaterialCardView cardView;

        public QuestionViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.question_text);
            bookmarkButton = itemView.findViewById(R.id.bookmark_button);
            cardView = itemView.findViewById(R.id.question_card);
        }
    }

    /**
     * Rows with equal ids count as the same item, so paging can animate changes; if the ids match
     * but equals differs, the row is rebound with the new Question.
     */
    private static final DiffUtil.ItemCallback<Question> DIFF_CALLBACK = new DiffUtil.ItemCallback<Question>() {
        @Override
        public boolean areContentsTheSame(Question oldItem, Question newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areItemsTheSame(Question oldItem, Question newItem) {
            return oldItem.getId() == newItem.getId();
        }
    };

    private final Markwon provider;
    private final QuestionItemListener listener;

    /**
     * Callbacks raised by row interactions; the boolean from onQuestionLongClick becomes the
     * long-click result, so true consumes the press.
     */
    public interface QuestionItemListener {

        void onBookmarkToggled(Question question);

        void onQuestionClick(Question question, int position);

        boolean onQuestionLongClick(View view, Question question);
    }

    public QuestionListAdapter(Markwon provider, QuestionItemListener listener) {
        super(DIFF_CALLBACK);
        this.provider = provider;
        this.listener = listener;
    }

    private void onBookmarkClicked(Question question, View view) {
        listener.onBookmarkToggled(question);
    }

    private void onQuestionClicked(Question question, QuestionViewHolder holder, View view) {
        // The position is read when the click happens rather than captured at bind time, so later
        // inserts and removals are reflected; RecyclerView reports NO_POSITION for a row that is
        // no longer bound.
        listener.onQuestionClick(question, holder.getBindingAdapterPosition());
    }

    private boolean onQuestionLongClicked(Question question, View view) {
        return listener.onQuestionLongClick(view, question);
    }

    @Override
    public void onBindViewHolder(@NonNull QuestionViewHolder holder, int position) {
        Question question = getItem(position);
        // PagingDataAdapter returns null for placeholders that are not loaded yet; the recycled
        // holder then keeps whatever it showed before.
        if (question == null) return;
        String questionText = MarkdownRenderer.stripHeadings(question.getQuestion());
        holder.titleView.setText(questionText);
        // A bookmarked question shows bookmark_filled at full opacity, and any other shows
        // bookmark_outline at half opacity.
        holder.bookmarkButton.setAlpha(question.isBookmarked() ? 1f : 0.5f);
        holder.bookmarkButton.setImageResource(question.isBookmarked() ? R.drawable.bookmark_filled : R.drawable.bookmark_outline);
        // Listeners are reset on every bind and capture this question, so a recycled holder never
        // reports the item it showed earlier.
        holder.bookmarkButton.setOnClickListener((view) -> onBookmarkClicked(question, view));
        holder.titleView.setOnClickListener((view) -> onQuestionClicked(question, holder, view));
        holder.titleView.setOnLongClickListener((view) -> onQuestionLongClicked(question, view));
    }

    @NonNull
    @Override
    public QuestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new QuestionViewHolder(LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_question, parent, false));
    }
}
