/*
 * List adapter for sync rows: each row shows a file's name, the later of its two modification
 * times and whether it will be downloaded or uploaded. The list is the one the constructor
 * received, held by reference, so the owner can change its contents and call notifyDataSetChanged.
 * The delete button asks for confirmation and then passes the file, wrapped in a one-element list,
 * to the OnDeleteListener.
 */
package org.eu.thedoc.shelper.zenleren.screens.dropbox;

import org.eu.thedoc.shelper.zenleren.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import model.SyncFile;

import org.eu.thedoc.shelper.zenleren.utils.FileUtils;

import app.resources3.ViewIds;

public class FileListAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<SyncFile> files;
    /**
     * Receives confirmed delete requests; it is called only from the dialog's Yes button.
     */
    private final OnDeleteListener listener;

    public interface OnDeleteListener {
        void onDeleteRequested(ArrayList<SyncFile> files);
    }

    /**
     * Cached child views stored as the row's tag, so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        TextView nameView;
        TextView actionView;
        TextView dateView;
        Button actionButton;
        ImageView iconView;
    }

    public FileListAdapter(Context context, ArrayList<SyncFile> files, OnDeleteListener listener) {
        this.context = context;
        this.files = files;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no recycled row, so one is inflated and its holder
        // built; otherwise the holder comes from the tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.fileItem, parent, false);
            holder = new ViewHolder();

            holder.nameView = convertView.findViewById(ViewIds.fileName);
            holder.actionView = convertView.findViewById(ViewIds.fileAction);
            holder.dateView = convertView.findViewById(ViewIds.fileDate);
            holder.actionButton = convertView.findViewById(ViewIds.deleteButton);
            holder.iconView = convertView.findViewById(ViewIds.fileIcon);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SyncFile file = files.get(position);
        // A null entry returns the row with whatever content it last showed.
        if (file != null) {
            holder.nameView.setText(file.getName());
            // Shows the newer of the two times; for example, client 200 and server 150 displays
            // 200.
            long displayDate = file.getClientModified() > file.getServerModified() ? file.getClientModified() : file.getServerModified();
            holder.dateView.setText(FileUtils.formatDateTime(displayDate));
            // Only download rows show the delete button and upload rows hide it; rows with any
            // other decision keep the label, colour, icon and button state the recycled view last
            // had.
            if (file.getDecision() == SyncFile.SyncDecision.SERVER) {
                holder.actionView.setText("download");
                holder.actionView.setTextColor(context.getResources().getColor(R.color.colorDownload));
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.iconDownload));
            } else if (file.getDecision() == SyncFile.SyncDecision.CLIENT) {
                holder.actionView.setText("upload");
                holder.actionView.setTextColor(context.getResources().getColor(R.color.colorUpload));
                holder.actionButton.setVisibility(View.GONE);
                holder.iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.iconUpload));
            }
            // The listener is set on every bind, so a recycled button refers to this row's file.
            holder.actionButton.setOnClickListener(view -> confirmDelete(file, view));
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    private void confirmDelete(SyncFile file, View v) {
        // A single file is wrapped because the listener takes a list.
        ArrayList<SyncFile> files = new ArrayList<>();
        files.add(file);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Not cancelable, so only Yes or No closes the dialog.
        builder.setCancelable(false);
        builder.setTitle("Confirm");
        builder.setMessage("File will be deleted from the server! Are you sure you want to proceed?");
        builder.setPositiveButton("Yes", (dialog, which) -> onDeleteConfirmed(files, dialog, which));
        builder.setNegativeButton("No", (dialog, which) -> onDeleteCancelled(dialog, which));
        builder.show();
    }

    private void onDeleteConfirmed(ArrayList files, DialogInterface dialog, int which) {
        dialog.dismiss();
        listener.onDeleteRequested(files);
    }

    private static void onDeleteCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
