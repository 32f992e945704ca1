/*
 * Binds paged font entries to card rows that show the family name, and forwards each row's tap,
 * long press and menu button to one ItemActionListener. onCreateViewHolder inflates a row, and
 * FontViewHolder looks up its card, title and menu button once. onBindViewHolder then fills those
 * views from getItem(position) and installs new click handlers that capture that position's font.
 * Each handler goes through a private dispatch method to the listener, so the listener receives
 * the model, not the adapter position.
 */
package app.fonts.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import org.eu.thedoc.fonts.models.FontModel;
import app.resources3.LayoutIds;
import app.resources3.ViewIds;
import app.ui.BasePagingAdapter;

/**
 * The generic arguments of the base paging adapter fix the item type as FontModel, the row holder
 * as FontViewHolder and the callback type as ItemActionListener.
 */
class FontListAdapter
    extends BasePagingAdapter<FontModel,
        FontListAdapter.FontViewHolder,
        FontListAdapter.ItemActionListener>
{
    private final Context context;

    public FontListAdapter(LayoutInflater inflater, Context context, ItemActionListener listener)
    {
        super(inflater, listener);
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull FontViewHolder holder, int position)
    {
        final FontModel font = getItem(position);
        // getItem can return null, such as a placeholder not yet loaded; the row then drops the
        // title and actions of the font it showed before.
        if (font == null)
        {
            FontViewHolder.getTitleView(holder).setText("");
            FontViewHolder.getCard(holder).setOnClickListener(null);
            FontViewHolder.getCard(holder).setOnLongClickListener(null);
            FontViewHolder.getMenuButton(holder).setOnClickListener(null);
            return;
        }
        FontViewHolder.getTitleView(holder).setText(font.getFamily());

        // register the click behavior so we can forward it
        FontViewHolder.getCard(holder).setOnClickListener(v -> dispatchItemClick(font, v));
        FontViewHolder.getCard(holder).setOnLongClickListener(v -> dispatchItemLongClick(font, v));
        FontViewHolder.getMenuButton(holder).setOnClickListener(v -> dispatchMenuClick(font, v));
    }

    @NonNull
    @Override
    public FontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the row's layout parameters be resolved against it.
        return new FontViewHolder(this.inflater.inflate(LayoutIds.item_font, parent, false));
    }

    private void dispatchItemClick(FontModel font, View view)
    {
        listener.onItemClick(font);
    }

    /**
     * The listener's return value goes back to the view system, where true marks the long press as
     * consumed.
     */
    private boolean dispatchItemLongClick(FontModel font, View view)
    {
        return listener.onItemLongClick(font);
    }

    private void dispatchMenuClick(FontModel font, View view)
    {
        // Only the menu dispatch passes the view on, since the popup menu is anchored to the
        // tapped button.
        listener.onMenuRequested(view, font);
    }

    /**
     * Looks up the three child views once when the row is created, so rebinding a recycled row
     * only updates them.
     */
    public static class FontViewHolder extends RecyclerView.ViewHolder
    {
        private final MaterialCardView card;
        private final TextView title;
        private final AppCompatImageButton menuButton;

        public FontViewHolder(@NonNull View view)
        {
            super(view);
            card = view.findViewById(ViewIds.card);
            title = view.findViewById(ViewIds.title);
            menuButton = view.findViewById(ViewIds.menu_button);
        }

        static MaterialCardView getCard(FontViewHolder holder)
        {
            return holder.card;
        }

        static TextView getTitleView(FontViewHolder holder)
        {
            return holder.title;
        }

        static AppCompatImageButton getMenuButton(FontViewHolder holder)
        {
            return holder.menuButton;
        }
    }

    public interface ItemActionListener
    {
        void onItemClick(FontModel font);

        boolean onItemLongClick(FontModel font);

        void onMenuRequested(View view, FontModel font);
    }
}
