/*
 * RecyclerView adapter that shows one row per Entry, inflating the licence item layout and letting
 * LicenseViewHolder fill it.
 */
package org.eu.thedoc.basemodule.screens.oss;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.resources3.LayoutIds;

class LicenseAdapter extends RecyclerView.Adapter<LicenseViewHolder> {
    /**
     * Held by reference rather than copied, so the row count follows this list's size.
     */
    private final List<Entry> entries;

    public LicenseAdapter(List<Entry> entries) {
        this.entries = entries;
    }

    @Override
    public int getItemCount() {
        return this.entries.size();
    }

    @NonNull
    @Override
    public LicenseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new LicenseViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.licenseItem, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LicenseViewHolder holder, int position) {
        holder.bind(this.entries.get(position));
    }
}
