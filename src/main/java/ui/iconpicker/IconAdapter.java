package ui.iconpicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.icons.IconLayoutIds;
import app.icons.IconSpec;
import app.icons.IconViewIds;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.eu.thedoc.icons.utils.IconUtils;
import org.eu.thedoc.icons.widgets.FontButton;

/**
 * Lists every icon from the code-to-label map loaded once at construction, one FontButton per row
 * showing the icon code's glyph and its label. Positions index a key list copied from the map, so
 * rows follow the map's insertion order. A click builds an IconSpec from the code and passes it to
 * the listener with an empty request code. The dialog that owns the adapter supplies the real
 * code.
 */
class IconAdapter extends RecyclerView.Adapter<IconAdapter.IconViewHolder> {

    private final LinkedHashMap<String, String> icons;
    private final List<String> keys;
    private final IconPickerDialog.IconSelectListener listener;

    public IconAdapter(Context context, IconPickerDialog.IconSelectListener listener) {
        this.listener = listener;
        icons = IconUtils.loadIconCodes(context);
        // A list copy gives index access by position. The LinkedHashMap keeps load order, so
        // position-to-icon stays fixed.
        keys = new ArrayList<>(icons.keySet());
    }

    @Override
    public void onBindViewHolder(@NonNull IconViewHolder holder, int position) {
        String code = keys.get(position);
        String label = icons.get(code);

        // If either the code or its label is null, the button is left unbound and keeps any
        // earlier row's content.
        if (code != null && label != null) {
            IconViewHolder.getButton(holder).setFontIcon(code);
            IconViewHolder.getButton(holder).setText(label);
            IconViewHolder.getButton(holder).setOnClickListener(v -> onIconClick(code, v));
        }
    }

    @NonNull
    @Override
    public IconAdapter.IconViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(IconLayoutIds.iconItem, parent, false);

        return new IconViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return keys.size();
    }

    private void onIconClick(String key, View view) {
        IconSpec spec = new IconSpec(key);
        // The request code is empty because the adapter never sees one.
        // IconPickerDialog.onIconPicked ignores this argument and reads its own.
        listener.onIconSelected("", spec);
    }

    public static class IconViewHolder extends RecyclerView.ViewHolder {

        private final FontButton button;

        public IconViewHolder(@NonNull View itemView) {
            super(itemView);
            button = itemView.findViewById(IconViewIds.iconButton);
        }

        static FontButton getButton(IconViewHolder holder) {
            return holder.button;
        }
    }
}
