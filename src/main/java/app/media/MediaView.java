/*
 * Abstract view contract for the media screen: it shows and returns image items, passes on a
 * database load, and notifies listeners of clicks and deletions.
 */
package app.media;

import app.view.ViewHolder;

import java.util.ArrayList;

import items.ImageItem;

abstract class MediaView extends ViewHolder<MediaView.Listener> {
    protected abstract void updateItems(ArrayList<ImageItem> items);

    protected abstract ArrayList<ImageItem> getItems();

    protected abstract void loadDatabase(String databaseName);

    interface Listener {
        void onMediaClick(ImageItem item);

        void onMediaDelete(ImageItem item);
    }
}
