/*
 * RecyclerView adapter that shows each ImageItem as a card with its modified date, title, file
 * name, size, and an image loaded asynchronously through the shared Coil image loader. Items that
 * have questions also get a nested ListView backed by a fresh ChoiceAdapter. Card clicks, long
 * clicks and question clicks all go to one Listener. The item list is the caller's own ArrayList,
 * so changes to it become visible after a notify call.
 */
package app.media;

import org.eu.thedoc.shelper.zenleren.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;

import coil.request.ImageRequest;

import imaging.ImageLoaderProvider;
import logging.Log2;
import items.ImageItem;
import org.eu.thedoc.shelper.zenleren.models.question.Question;
import org.eu.thedoc.shelper.zenleren.utils.FileUtils;

public class MediaCardAdapter extends RecyclerView.Adapter<MediaCardAdapter.ItemViewHolder> {
    final Context context;
    final ArrayList<ImageItem> items;
    final Listener listener;

    public MediaCardAdapter(Context context, ArrayList<ImageItem> items, Listener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    private void onItemClick(ImageItem item, View view) {
        listener.onItemClick(item);
    }

    /**
     * Returning true marks the long click as consumed, so no ordinary click follows it.
     */
    private boolean onItemLongClick(ImageItem item, View view) {
        listener.onItemLongClick(item);
        return true;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        ImageItem item = items.get(position);
        // A null entry skips binding entirely, including the click listeners.
        if (item != null) {
            holder.dateText.setText(FileUtils.formatDateTime(item.getModified()));
            holder.titleText.setText(item.getTitle());
            holder.descriptionText.setText(item.getFileName());
            holder.sizeText.setText(FileUtils.formatFileSize(item.getSize()));

            // The request is enqueued, not executed, so the image is set on imageView later,
            // outside this binding call.
            ImageRequest request = new ImageRequest.Builder(holder.itemView.getContext())
                    .data(item.getPath())
                    .target(holder.imageView)
                    .build();
            ImageLoaderProvider.getInstance(holder.itemView.getContext()).getImageLoader().enqueue(request);

            if (item.getQuestions() != null && !item.getQuestions().isEmpty()) {
                holder.choiceList.setVisibility(View.VISIBLE);

                ViewGroup.LayoutParams params = holder.choiceList.getLayoutParams();
                // The list is made tall enough to show every question row at once. The float
                // dimension is cast to int before the multiplication, so a 48.5px row height with
                // 3 questions gives 48 × 3 = 144px.
                params.height = (int) context.getResources().getDimension(R.dimen.question_row_height) * item.getQuestions().size();
                holder.choiceList.setLayoutParams(params);

                // A new ChoiceAdapter is built on each bind. Question clicks are logged and passed
                // on, while long clicks on questions do nothing.
                ChoiceAdapter choiceAdapter = new ChoiceAdapter(context, item.getQuestions(), new ChoiceAdapter.Listener() {
                    @Override
                    public void onChoiceClick(Question question) {
                        Log2.debug("%s%s", question.getId(), question.getQuestion());
                        listener.onChoiceClick(question);
                    }

                    @Override
                    public void onChoiceLongClick(Question question) {

                    }
                });
                holder.choiceList.setAdapter(choiceAdapter);
                choiceAdapter.notifyDataSetChanged();
            } else {
                // Hiding the list keeps a recycled holder from showing a previous item's
                // questions.
                holder.choiceList.setVisibility(View.GONE);
            }

            // Listeners are reset on each bind, so a recycled card acts on the item now bound to
            // it.
            holder.card.setOnClickListener(v -> onItemClick(item, v));
            holder.card.setOnLongClickListener(v -> onItemLongClick(item, v));
        }
    }

    @NonNull
    @Override
    public MediaCardAdapter.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.media_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public interface Listener {
        void onItemClick(ImageItem item);

        void onItemLongClick(ImageItem item);

        void onChoiceClick(Question question);
    }

    /**
     * Looks up each child view once per inflated card, so binding does not repeat findViewById.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        final TextView dateText;
        final TextView titleText;
        final TextView descriptionText;
        final TextView sizeText;
        final AppCompatImageView imageView;
        final ListView choiceList;
        final MaterialCardView card;
        final ConstraintLayout layout;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.media_date);
            titleText = itemView.findViewById(R.id.media_title);
            descriptionText = itemView.findViewById(R.id.media_description);
            sizeText = itemView.findViewById(R.id.media_size);
            imageView = itemView.findViewById(R.id.media_image);
            choiceList = itemView.findViewById(R.id.media_questions);
            card = itemView.findViewById(R.id.media_card);
            layout = itemView.findViewById(R.id.media_layout);
        }
    }
}
