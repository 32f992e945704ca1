/*
 * Shows paged DatabaseModel rows as cards with the name, the item's icon and a pin when
 * bookmarked, and paints the title of the row whose name equals the selected name in the theme
 * accent color. Card taps and menu-button taps are passed to the ItemListener given at
 * construction, and a long press reuses the menu button's click handler. The title's default color
 * list and the accent color are captured on the first bind that sees a non-null item, then reused
 * for every later row.
 */
package app.databases.list;

import org.eu.thedoc.shelper.zenleren.R;

import logging.Log2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import app.icons.IconSpec;
import app.icons.IconTextDrawable;
import sg.DatabaseModel;
import app.ui.BasePagingAdapter;

import org.eu.thedoc.shelper.zenleren.utils.FileUtils;

class DatabaseAdapter extends BasePagingAdapter<DatabaseModel, DatabaseAdapter.ItemHolder, DatabaseAdapter.ItemListener> {
    /**
     * Copied from the first bound title so unselected rows can be reset to the layout's own
     * colors; recycled holders would otherwise keep the accent from an earlier selected row.
     */
    private ColorStateList titleColor;
    /**
     * Compared with each item's name by equals; while null, no row is highlighted.
     */
    private String selectedName;
    /**
     * Starts at 0 and is resolved from the theme's colorAccent inside onBindViewHolder.
     */
    private int selectedColor;
    private final Context context;

    public DatabaseAdapter(Context context, ItemListener listener) {
        super(LayoutInflater.from(context), listener);
        this.context = context;
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, final int position) {
        final DatabaseModel itemModel = getItem(position);

        // A null item leaves the holder untouched, so it keeps whatever an earlier bind put in it.
        if (itemModel != null) {
            Log2.info("pos: %s bookmark: %s", position, itemModel.getBookmark());

            if (titleColor == null) {
                titleColor = holder.titleView.getTextColors();
            }

            if (selectedColor <= 0) {
                selectedColor = FileUtils.resolveThemeColor(context, androidx.appcompat.R.attr.colorAccent);
            }

            // The %s format renders a null name as the text "null" instead of throwing.
            holder.titleView.setText(String.format("%s", itemModel.getName()));

            // A missing icon becomes an empty IconSpec, and the end drawable is the pin only when
            // the item is bookmarked, so both slots are reset on every bind.
            holder.titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    new IconTextDrawable(inflater.getContext(), new IconSpec(itemModel.getIcon() != null ? itemModel.getIcon() : "")),
                    null,
                    new IconTextDrawable(inflater.getContext(), new IconSpec(itemModel.getBookmark() ? "miro push pin" : "")),
                    null);

            // Listeners are set again on every bind because holders are recycled; each lambda
            // captures this bind's item, so a click acts on the row now shown.
            holder.menuButton.setOnClickListener(view -> onMenuButtonClick(itemModel, view));

            // Both branches set a color, because a recycled view may still carry the accent from a
            // different row.
            if (itemModel.getName().equals(selectedName)) {
                Log2.info("setting selected %s", position);
                holder.titleView.setTextColor(selectedColor);
            } else {
                holder.titleView.setTextColor(titleColor);
            }

            holder.cardView.setOnClickListener(view -> onCardClick(itemModel, view));

            // The long press runs the menu button's click listener, opening the same popup;
            // callOnClick returns true when a listener is attached, which marks the long press as
            // consumed.
            holder.cardView.setOnLongClickListener(view -> onItemLongClick(holder, view));
        }

    }

    private void onMenuButtonClick(DatabaseModel item, View view) {
        listener.onItemMenuClicked(view, item);
    }

    private void onCardClick(DatabaseModel item, View view) {
        listener.onItemSelected(item);
    }

    private static boolean onItemLongClick(ItemHolder holder, View view) {
        return holder.menuButton.callOnClick();
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        // Inflated with attachToRoot false because RecyclerView attaches item views itself.
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.item_database, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    /**
     * Rows already on screen keep their old highlight until they are rebound, for example through
     * refreshItems.
     */
    public void setSelectedName(String selectedName) {
        this.selectedName = selectedName;
    }

    public void refreshItems(RecyclerView recyclerView) {
        // Posting defers the full rebind to a later main-thread pass, so it does not run during a
        // layout or scroll that is in progress.
        recyclerView.post(this::notifyDataSetChanged);
    }

    public interface ItemListener {
        void onItemMenuClicked(View view, DatabaseModel itemModel);

        void onItemSelected(DatabaseModel databaseName);
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        AppCompatTextView titleView;
        AppCompatImageButton menuButton;
        MaterialCardView cardView;

        public ItemHolder(@NonNull View view) {
            super(view);
            titleView = view.findViewById(R.id.database_title);
            menuButton = view.findViewById(R.id.database_menu_button);
            cardView = view.findViewById(R.id.database_card);
        }
    }
}
