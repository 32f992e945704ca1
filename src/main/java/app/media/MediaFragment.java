/*
 * Fragment that lists the media files stored for one database, named by a "database_name"
 * argument. It can delete files singly, all at once, or only those attached to no question. The
 * view is built in onCreateView, which also starts the first image load. Listeners on the view,
 * the image lister and the file manager are registered in onStart and removed in onStop. Load and
 * delete results come back through the lister and manager callbacks, where each successful
 * deletion triggers a reload that ends with onImagesLoaded updating the view.
 */
package app.media;

import org.eu.thedoc.shelper.zenleren.R;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.base.BaseActivityFragment;
import app.dialog.ConfirmDialogs;
import logging.Log2;
import items.ImageItem;
import app.sync.MediaFileLister;
import app.sync.MediaFileManager;

public class MediaFragment extends BaseActivityFragment implements MediaView.Listener, MediaFileLister.ImagesCallback, MediaFileManager.MediaListener {

    private MediaView mediaView;
    private ConfirmDialogs dialogs;

    /**
     * Returns "" when there are no arguments or the key is missing or empty, and callers treat ""
     * as no database.
     */
    private String readDatabaseName() {
        if (getArguments() != null) {
            if (!getArguments().getString("database_name", "").isEmpty()) {
                return getArguments().getString("database_name");
            }
        }
        return "";
    }

    /**
     * An empty name is not stored, so readDatabaseName later returns "" and onCreateView backs
     * out.
     */
    public static MediaFragment newInstance(String databaseName) {
        Bundle args = new Bundle();
        if (!databaseName.isEmpty()) {
            args.putString("database_name", databaseName);
        }
        MediaFragment fragment = new MediaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onImagesLoaded(ArrayList<ImageItem> items) {
        mediaView.updateItems(items);
    }

    @Override
    public void onAllRemoved() {
        // Reloads after a deletion reuse the same database name and the same true flag as the
        // first load.
        getComponent().getMediaManager().getImageLister().loadImages(readDatabaseName(), true);
    }

    @Override
    public void onMediaClick(ImageItem item) {
        // The gallery receives a one-element list holding the file URI of the clicked image's
        // path.
        getComponent().createNavigator().openGalleryFirst(SingletonLists.of(Uri.fromFile(new File(item.getPath())).toString()));
    }

    @Override
    public void onDeleteFailed(String databaseName) {
        Log2.error(databaseName);
        showInfo(databaseName);
    }

    @Override
    public void onRefreshed() {
        // This callback leaves the screen instead of reloading, unlike onDeleted and onAllRemoved.
        showInfo("Deleted All Images");
        navigateBack();
    }

    @Override
    public void onDeleted() {
        getComponent().getMediaManager().getImageLister().loadImages(readDatabaseName(), true);
    }

    @Override
    public void onMediaDelete(ImageItem item) {
        getComponent().getMediaManager().getFileManager().deleteImage(readDatabaseName(), item.getFileName());
    }

    @Override
    public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.media_menu, menu);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mediaView = new MediaListView(inflater, container, getComponent().getNavigationHost(), getComponent().getDialogs());

        dialogs = getComponent().getDialogs();

        // Without a database name, a message is shown and the fragment navigates back, though the
        // view is still created and returned.
        if (!readDatabaseName().isEmpty()) {
            getComponent().getMediaManager().getImageLister().loadImages(readDatabaseName(), true);
            mediaView.loadDatabase(readDatabaseName());
        } else {
            showInfo("Database Empty");
            navigateBack();
        }

        return mediaView.getView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared only after onStop has already removed its listener, since onStop always runs
        // before onDestroy.
        mediaView = null;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.delete_all_media) {
            dialogs.showConfirmDialog(
                    getContext(),
                    "Confirm",
                    "Do you want to delete all media files ?",
                    "Delete",
                    "No",
                    new ConfirmDialogs.ConfirmDialogListener() {
                        @Override
                        public void onNegative() {

                        }

                        @Override
                        public void onPositive() {
                            showInfo("Deleting all media");
                            // Only the confirm button deletes anything; the negative and cancel
                            // buttons leave the files untouched.
                            getComponent().getMediaManager().getFileManager().deleteFolder(readDatabaseName());
                        }

                        @Override
                        public void onCancel() {

                        }
                    }
            );
            return true;
        }

        if (id == R.id.delete_unused_media) {
            ArrayList<ImageItem> items = mediaView.getItems();
            List<String> filenames = new ArrayList<>();
            for (ImageItem imageItem : items) {
                // An image counts as unused when its question list is empty. This is judged from
                // the items currently shown, not from a fresh load.
                if (imageItem.getQuestions().size() <= 0) {
                    filenames.add(imageItem.getFileName());
                }
            }

            if (filenames.isEmpty()) {
                showInfo("No Unused Images Found");
            } else {
                getComponent().getMediaManager().getFileManager().deleteImages(readDatabaseName(), filenames);
            }

            return true;
        }
        return super.onMenuItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart relies on onCreateView having already set mediaView.
        mediaView.addListener(this);
        getComponent().getMediaManager().getImageLister().addListener(this);
        getComponent().getMediaManager().getFileManager().addListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mediaView.removeListener(this);
        getComponent().getMediaManager().getImageLister().removeListener(this);
        getComponent().getMediaManager().getFileManager().removeListener(this);
    }

    @Override
    public void onError(String errorMessage) {
        // Errors and warnings are handled alike: both are logged at error level and shown to the
        // user.
        Log2.error(errorMessage);
        showInfo(errorMessage);
    }

    @Override
    public void onWarning(String warningMessage) {
        Log2.error(warningMessage);
        showInfo(warningMessage);
    }
}
