/*
 * Base for paged list adapters. Subclasses inflate rows with inflater and pass listener to their
 * view holders, while DiffUtil compares items by equals alone.
 */
package app.ui;

import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.paging.PagingDataAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

/**
 * A paging adapter that keeps the inflater and the listener of its rows. Items are compared with
 * equals.
 */
public abstract class BasePagingAdapter<T, VH extends RecyclerView.ViewHolder, L> extends PagingDataAdapter<T, VH> {
    protected final LayoutInflater inflater;
    protected final L listener;

    public BasePagingAdapter(LayoutInflater inflater, L listener) {
        super(new DiffUtil.ItemCallback<T>() {
            @Override
            public boolean areItemsTheSame(@NonNull T oldItem, @NonNull T newItem) {
                // Identity is also full equality, so an item whose fields change counts as a
                // different item. DiffUtil removes the old row and inserts the new one instead of
                // rebinding it in place.
                return Objects.equals(oldItem, newItem);
            }

            @Override
            public boolean areContentsTheSame(@NonNull T oldItem, @NonNull T newItem) {
                // Reached only for pairs that areItemsTheSame already found equal, so this returns
                // true for them.
                return Objects.equals(oldItem, newItem);
            }
        });
        this.inflater = inflater;
        this.listener = listener;
    }
}
