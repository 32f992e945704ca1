/*
 * Shows paged journal entries as cards, each with a formatted date, its action, question, answer
 * and a bookmark tint. Entries whose action is "update" also reveal old and new values and two
 * extra buttons. A tap on a card hands that entry to the listener given at construction. The diff
 * callback lets paging updates rebind changed rows instead of redrawing the whole list.
 */
package ui.changelog;

import org.eu.thedoc.shelper.zenleren.R;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.paging.PagingDataAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.journal.JournalEntry;

import com.google.android.material.card.MaterialCardView;

import org.eu.thedoc.shelper.zenleren.utils.FileUtils;

class ChangelogAdapter extends PagingDataAdapter<JournalEntry, ChangelogAdapter.ChangelogViewHolder> {

    /**
     * Rows match by entry id, so an edited entry keeping its id is rebound in place. Whether it
     * needs rebinding depends on JournalEntry.equals.
     */
    private static final DiffUtil.ItemCallback<JournalEntry> diffCallback = new DiffUtil.ItemCallback<JournalEntry>() {
        @Override
        public boolean areItemsTheSame(JournalEntry oldItem, JournalEntry newItem) {
            return oldItem.getId() == newItem.getId();
        }

        @Override
        public boolean areContentsTheSame(JournalEntry oldItem, JournalEntry newItem) {
            return oldItem.equals(newItem);
        }
    };
    /**
     * Used only to inflate row layouts.
     */
    final Context context;
    final ChangelogItemListener listener;

    public ChangelogAdapter(Context context, ChangelogItemListener listener) {
        super(diffCallback);
        this.context = context;
        this.listener = listener;
    }

    /**
     * A tinted button gets a red color filter, and an untinted one has its filter cleared.
     * Clearing matters because recycled holders would otherwise keep a previous row's tint.
     */
    static void tintButton(ImageButton button, boolean tinted) {
        if (tinted) {
            button.setColorFilter(Color.parseColor("#F44336"));
        }
        else {
            button.clearColorFilter();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ChangelogViewHolder holder, int position) {
        // A null item leaves the holder showing whatever it was last bound to.
        final JournalEntry entry = getItem(position);

        if (entry == null) {
            return ;
        }

        // The timestamp is boxed to a Long before formatting.
        holder.dateText.setText(FileUtils.formatDateTime(Long.valueOf(entry.getTimestamp())));
        holder.typeText.setText(entry.getAction());

        tintButton(holder.flagButton, entry.isBookmarked());
        holder.nameText.setText(entry.getQuestion());
        holder.detailText.setText(entry.getAnswer());

        // getAction must be non-null here, since equals is called on it.
        String action = entry.getAction();
        // Both branches set all four views because holders move between update and non-update
        // rows. Without the GONE branch, a recycled holder would keep an earlier row's old and new
        // values on screen.
        if (action.equals("update")) {
            holder.revertButton.setVisibility(View.VISIBLE);
            holder.restoreButton.setVisibility(View.VISIBLE);
            holder.oldValueText.setVisibility(View.VISIBLE);
            holder.newValueText.setVisibility(View.VISIBLE);

            // The restore button reflects the new bookmark flag, while flagButton above reflects
            // the old one.
            tintButton(holder.restoreButton, entry.isNewBookmark());
            // Each value is joined with a newline, so question "Q1" and answer "A1" show as "Q1"
            // over "A1".
            holder.oldValueText.setText(entry.getQuestion() + "\n" + entry.getAnswer());
            holder.newValueText.setText(entry.getNewQuestion() + "\n" + entry.getNewAnswer());
        }
        else {
            holder.revertButton.setVisibility(View.GONE);
            holder.restoreButton.setVisibility(View.GONE);
            holder.oldValueText.setVisibility(View.GONE);
            holder.newValueText.setVisibility(View.GONE);
        }

        // A new click listener is set on every bind so it captures this position's entry and
        // replaces the one from the previous binding.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClicked(entry);
            }
        });
    }

    @NonNull
    @Override
    public ChangelogAdapter.ChangelogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.changelogItem, parent, false);
        return new ChangelogViewHolder(view);
    }

    public interface ChangelogItemListener {
        void onItemClicked(JournalEntry item);
    }

    /**
     * Looks up each child view once when the row is created, so binding does no findViewById
     * calls.
     */
    static class ChangelogViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final TextView detailText;
        final ImageButton revertButton;
        final ImageButton restoreButton;
        final TextView oldValueText;
        final TextView newValueText;
        final TextView typeText;
        final TextView dateText;
        final MaterialCardView cardView;
        final ImageButton flagButton;

        public ChangelogViewHolder(@NonNull View itemView) {
            super(itemView);

            flagButton = itemView.findViewById(R.id.flagButton);
            nameText = itemView.findViewById(R.id.nameText);
            detailText = itemView.findViewById(R.id.detailText);
            revertButton = itemView.findViewById(R.id.revertButton);
            restoreButton = itemView.findViewById(R.id.restoreButton);
            oldValueText = itemView.findViewById(R.id.oldValueText);
            newValueText = itemView.findViewById(R.id.newValueText);
            typeText = itemView.findViewById(R.id.typeText);
            dateText = itemView.findViewById(R.id.dateText);
            cardView = itemView.findViewById(R.id.cardView);
        }
    }
}
