/*
 * Adapter for a ListView of Question rows. Each row shows the question text and a flag icon that
 * is visible only for bookmarked questions, and clicks on the row's card are passed to the
 * Listener. Rows are recycled by storing a ChoiceHolder of view lookups in the row's tag, so
 * findViewById runs only when a row is first inflated.
 */
package app.media;

import org.eu.thedoc.shelper.zenleren.R;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import java.util.List;

import org.eu.thedoc.shelper.zenleren.models.question.Question;

class ChoiceAdapter extends BaseAdapter {
    private final Context context;
    private final Listener listener;
    List<Question> choices;

    public ChoiceAdapter(Context context, List<Question> choices, Listener listener) {
        this.context = context;
        this.choices = choices;
        this.listener = listener;
    }

    private void onChoiceClick(Question question, View v) {
        listener.onChoiceClick(question);
    }

    private boolean onChoiceLongClick(Question question, View v) {
        listener.onChoiceLongClick(question);
        return true;
    }

    /**
     * Bookmarked questions get a fixed color filter and a visible button. Others have the filter
     * cleared and the button removed from layout, which also resets recycled rows.
     */
    static void updateFlagIcon(ImageButton button, boolean isBookmarked) {
        if (isBookmarked) {
            button.setColorFilter(Color.parseColor("#F44336"));
            button.setVisibility(View.VISIBLE);
        } else {
            button.clearColorFilter();
            button.setVisibility(View.GONE);
        }
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows.
        return choices == null ? 0 : choices.size();
    }

    @Override
    public Object getItem(int position) {
        return choices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChoiceHolder holder;
        View row;
        if (convertView == null) {
            holder = new ChoiceHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.question_item, parent, false);
            holder.textView = row.findViewById(R.id.question_text);
            holder.button = row.findViewById(R.id.question_flag);
            holder.card = row.findViewById(R.id.question_card);
            row.setTag(holder);
        } else {
            row = convertView;
            holder = (ChoiceHolder) convertView.getTag();
        }

        Question question = (Question) getItem(position);

        holder.textView.setText(question.getQuestion());
        updateFlagIcon(holder.button, question.isBookmarked());

        // The flag button is made neither clickable nor focusable, so touches on the row reach the
        // card's listeners instead of the button.
        holder.button.setClickable(false);
        holder.button.setFocusable(false);

        // Listeners are attached again on every bind, because a recycled row's card would
        // otherwise still point to the question it showed before.
        holder.card.setOnClickListener(v -> onChoiceClick(question, v));
        holder.card.setOnLongClickListener(v -> onChoiceLongClick(question, v));

        return row;
    }

    public interface Listener {
        void onChoiceClick(Question question);

        void onChoiceLongClick(Question question);
    }

    static class ChoiceHolder {
        TextView textView;
        ImageButton button;
        CardView card;
    }
}
