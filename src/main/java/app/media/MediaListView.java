/*
 * Concrete MediaView that shows media items in a vertical RecyclerView through MediaCardAdapter.
 * It gives the adapter its own items list, so updateItems refills that same list in place and only
 * has to notify. Card clicks go straight to every registered listener. Long clicks ask for
 * confirmation before requesting deletion, and question clicks open a question dialog.
 */
package app.media;

import org.eu.thedoc.shelper.zenleren.R;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import changelog.ChangelogDataSource;

import app.dialog.ConfirmDialogs;

import java.util.ArrayList;

import logging.Log2;
import items.ImageItem;
import org.eu.thedoc.shelper.zenleren.models.question.Question;

class MediaListView extends MediaView {

    private final MediaCardAdapter adapter;
    private final ArrayList<ImageItem> items;
    private final RecyclerView recyclerView;
    private final ChangelogDataSource host;
    private final ConfirmDialogs dialogs;

    public MediaListView(LayoutInflater inflater, @Nullable ViewGroup container, ChangelogDataSource host, ConfirmDialogs dialogs) {
        setView(inflater.inflate(R.layout.media_fragment, container, false));
        this.host = host;
        this.dialogs = dialogs;
        recyclerView = findView(R.id.media_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext2()));
        items = new ArrayList<>();
        // The adapter keeps a reference to items, so this list must only be mutated, never
        // replaced.
        adapter = new MediaCardAdapter(getContext2(), items, new MediaCardAdapter.Listener() {
            @Override
            public void onItemClick(ImageItem item) {
                Log2.debug("clicked %s", item.getPath());
                for (Listener l : getListeners()) {
                    l.onMediaClick(item);
                }
            }

            @Override
            public void onItemLongClick(ImageItem item) {
                Log2.debug("long clicked %s", item.getPath());

                // Each listener receives onMediaDelete only after the user confirms; the other two
                // buttons do nothing.
                getDialogs(MediaListView.this)
                        .showConfirmDialog(
                                MediaListView.this.getContext2(),
                                "Confirm",
                                "Delete image " + item.getFileName(),
                                "Delete",
                                "No",
                                new ConfirmDialogs.ConfirmDialogListener() {
                                    @Override
                                    public void onNegative() {

                                    }

                                    @Override
                                    public void onPositive() {
                                        for (Listener l : getListeners()) {
                                            l.onMediaDelete(item);
                                        }
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                }
                        );


            }

            @Override
            public void onChoiceClick(Question question) {
                getDialogs(MediaListView.this)
                        .showQuestion(
                                MediaListView.this.getContext2(),
                                question
                        );
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Static accessor used from the anonymous adapter listener to reach this instance's dialogs.
     */
    static ConfirmDialogs getDialogs(MediaListView mediaListView) {
        return mediaListView.dialogs;
    }

    @Override
    public void updateItems(ArrayList<ImageItem> newItems) {
        Log2.debug("Updating List with %s media", newItems.size());
        // Clearing and refilling the shared list and then calling notifyDataSetChanged redraws
        // every card, and the scroll brings the first item back into view. Passing this same list
        // as newItems would empty it before the copy.
        items.clear();
        items.addAll(newItems);
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(0);
    }

    @Override
    public ArrayList<ImageItem> getItems() {
        // Returns the live list, not a copy, so callers see later updates and must not modify it.
        return items;
    }

    @Override
    protected void loadDatabase(String databaseName) {
        // Only asks the host to load media for the given name; this view's items change only
        // through updateItems.
        host.loadMedia(databaseName);
    }
}
