/*
 * Paging adapter that binds each question to a card: markdown-rendered question and answer text in
 * the chosen typeface and size, a bookmark button, and a layer whose visibility follows quiz mode.
 * Media paths in each question are rewritten with the path from ItemActions before rendering, and
 * bookmark taps go back through ItemActions. Quiz mode, text size and typeface are adapter-wide;
 * only setQuizMode rebinds existing items.
 */
package study;

import timber.log.Timber;

import org.eu.thedoc.shelper.zenleren.R;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.paging.PagingDataAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import io.noties.markwon.Markwon;

import app.files.DimensUtils;
import app.resources3.IntegerIds;


import org.eu.thedoc.shelper.zenleren.models.question.Question;
import org.eu.thedoc.shelper.zenleren.utils.FileUtils;

class StudyQuestionAdapter extends PagingDataAdapter<Question, StudyQuestionAdapter.QuestionViewHolder> {

  /**
   * Same id means the same item; equals then decides whether a changed page must be rebound.
   */
  private static final DiffUtil.ItemCallback<Question> DIFF_CALLBACK = new DiffUtil.ItemCallback<Question>() {
    @Override
    public boolean areItemsTheSame(@NonNull Question oldItem, @NonNull Question newItem) {
      return oldItem.getId() == newItem.getId();
    }

    @Override
    public boolean areContentsTheSame(@NonNull Question oldItem, @NonNull Question newItem) {
      return oldItem.equals(newItem);
    }
  };

  private final ItemActions callback;
  private final Context context;
  private final Markwon renderer;
  private Typeface typeface;
  /**
   * Pixels: the constructor stores the raw default integer, and setTextSize stores the
   * DimensUtils.toPx result.
   */
  private int textSize;
  private boolean quizMode;

  public StudyQuestionAdapter(Context context, Markwon renderer, ItemActions callback) {
    super(DIFF_CALLBACK);
    this.context = context;
    this.renderer = renderer;
    this.callback = callback;
    this.textSize = context.getResources().getInteger(IntegerIds.defaultTextSize);
  }

  private void notifyBookmarkClicked(Question question, View view) {
    callback.onBookmarkClicked(question);
  }

  private static void showOverlay(QuestionViewHolder holder, View view) {
    holder.hiddenLayer.setVisibility(View.VISIBLE);
  }

  /**
   * Quiz mode starts each bind with the layer gone and a card tap shows it; outside quiz mode it
   * is already visible, so the tap changes nothing. A rebind hides it again.
   */
  private void bindQuizState(QuestionViewHolder holder) {
    holder.hiddenLayer.setVisibility(quizMode ? View.GONE : View.VISIBLE);
    holder.card.setOnClickListener(view -> showOverlay(holder, view));
  }

  @Nullable
  public Question itemAt(int position) {
    // getItem can still return null for a placeholder.
    if (getItemCount() == 0) return null;
    if (position >= getItemCount()) return null;
    return getItem(position);
  }

  @Override
  public void onBindViewHolder(@NonNull QuestionViewHolder holder, int position) {
    Question questionModel = getItem(position);
    // A null item, as for a placeholder, leaves the holder unbound.
    if (questionModel == null) return;
    // Rewrites the model's media paths before its markdown is rendered; getMediaPath is asked on
    // every bind.
    FileUtils.rewriteMediaPaths(questionModel, callback.getMediaPath());

    // With no typeface set, holders keep whatever typeface they already have.
    if (typeface != null) {
      holder.questionText.setTypeface(typeface);
      holder.answerText.setTypeface(typeface);
    }
    holder.questionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    holder.answerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    renderer.setMarkdown(holder.questionText, questionModel.getQuestion());
    renderer.setMarkdown(holder.answerText, questionModel.getAnswer());
    // Not bookmarked shows the outline icon at half opacity; bookmarked shows the filled icon
    // fully opaque.
    holder.bookmarkButton.setAlpha(questionModel.isBookmarked() ? 1.0f : 0.5f);
    holder.bookmarkButton.setImageResource(questionModel.isBookmarked() ? R.drawable.bookmarkFilled : R.drawable.bookmarkOutline);
    // The click reports the model bound here, so the toggle inverts the flag that was shown.
    holder.bookmarkButton.setOnClickListener(view -> notifyBookmarkClicked(questionModel, view));

    bindQuizState(holder);
  }

  @NonNull
  @Override
  public QuestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater
      .from(parent.getContext())
      .inflate(R.layout.itemQuestion, parent, false);
    return new QuestionViewHolder(view);
  }

  public void setQuizMode(Boolean quizMode) {
    Timber.i("setQuizMode %s", quizMode);
    this.quizMode = quizMode;
    // Every item is rebound, also the ones the pager keeps bound past the current page.
    notifyItemRangeChanged(0, getItemCount());
  }

  /**
   * Takes effect only at the next bind, since nothing is notified; the same holds for setTypeface.
   */
  public void setTextSize(int size) {
    this.textSize = DimensUtils.toPx(context, size);
  }

  public void setTypeface(Typeface typeface) {
    this.typeface = typeface;
  }

  //region ViewHolder

  public static class QuestionViewHolder extends RecyclerView.ViewHolder {
    /**
     * Looked up once per holder so binding does no view searches.
     */
    final AppCompatTextView questionText;
    final AppCompatTextView answerText;
    final ImageButton bookmarkButton;
    final LinearLayoutCompat hiddenLayer;
    final MaterialCardView card;

    public QuestionViewHolder(@NonNull View itemView) {
      super(itemView);
      questionText = itemView.findViewById(R.id.questionText);
      answerText = itemView.findViewById(R.id.answerText);
      bookmarkButton = itemView.findViewById(R.id.bookmarkButton);
      hiddenLayer = itemView.findViewById(R.id.hiddenLayer);
      card = itemView.findViewById(R.id.card);
    }
  }

  //endregion

  public interface ItemActions {
    void onBookmarkClicked(Question questionModel);

    String getMediaPath();
  }
}
