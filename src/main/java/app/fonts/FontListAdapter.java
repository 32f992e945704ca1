/*
 * RecyclerView adapter that lists font Attachments, draws each title in its own typeface and
 * forwards taps and long presses to an ItemListener. Lists go through an AsyncListDiffer, which
 * computes the diff off the main thread, and getItemCount and binding both read the differ's
 * current list.
 */
package app.fonts;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import logging.Log2;
import app.document.Attachment;
import org.eu.thedoc.shelper.zenleren.R;
import app.resources3.ViewIds;

import java.io.File;
import java.util.List;

public class FontListAdapter extends RecyclerView.Adapter<FontListAdapter.FontViewHolder> {

    /**
     * itemCallback is static, so it is already initialised when this instance field uses it, even
     * though it is declared below.
     */
    private final AsyncListDiffer<Attachment> differ = new AsyncListDiffer<>(this, itemCallback);
    private final LayoutInflater inflater;
    final ItemListener listener;

    public FontListAdapter(LayoutInflater inflater, ItemListener listener) {
        this.listener = listener;
        this.inflater = inflater;
    }

    /**
     * Items are matched by title, so two fonts with the same title count as one row. equals then
     * decides whether a matched row needs rebinding.
     */
    private static final DiffUtil.ItemCallback<Attachment> itemCallback = new DiffUtil.ItemCallback<Attachment>() {
        @Override
        public boolean areContentsTheSame(@NonNull Attachment oldItem, @NonNull Attachment newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areItemsTheSame(@NonNull Attachment oldItem, @NonNull Attachment newItem) {
            return oldItem.getTitle().equals(newItem.getTitle());
        }
    };


    private void handleClick(Attachment item, View view) {
        listener.onItemClick(item);
    }

    private boolean handleLongClick(Attachment item, View view) {
        return listener.onItemLongClick(item);
    }


    @Override
    public void onBindViewHolder(@NonNull FontViewHolder holder, int position) {
        Attachment item = differ.getCurrentList().get(position);
        if (item == null) return;
        // The item URI's path is read as a local file. If the typeface cannot be created, the
        // error is logged and the title shows in the default face.
        File file = new File(item.getUri().getPath());
        try {
            Typeface typeface = Typeface.createFromFile(file);
            holder.label.setTypeface(typeface);
        } catch (Exception e) {
            Log2.logException(e);
        }
        holder.label.setText(item.getTitle());
        holder.label.setTextSize(16f);
        holder.label.setOnClickListener(v -> handleClick(item, v));
        // The listeners are set again on every bind, so a recycled holder always reports the item
        // now at its position. The long-click result tells the view whether the press was
        // consumed.
        holder.label.setOnLongClickListener(v -> handleLongClick(item, v));
    }


    @NonNull
    @Override
    public FontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FontViewHolder(inflater.inflate(R.layout.item_font_picker, parent, false));
    }

    static class FontViewHolder extends RecyclerView.ViewHolder {
        final AppCompatTextView label;

        public FontViewHolder(@NonNull View itemView) {
            super(itemView);
            label = itemView.findViewById(ViewIds.view15);
        }
    }

    @Override
    public int getItemCount() {
        return differ.getCurrentList().size();
    }

    public void submitList(List<Attachment> models) {
        // models must be non-null, since its size is read before submission.
        Log2.logInfo("submitting %s models", models.size());
        differ.submitList(models);
    }

    public interface ItemListener {
        void onItemClick(Attachment item);

        boolean onItemLongClick(Attachment item);
    }
}
