/*
 * Gives one activity's screens a shared set of media tasks. Each task is built from the same
 * context on first request and then reused.
 */
package app.media;

import android.content.Context;

import app.sync.MediaFileLister;
import app.sync.MediaFileManager;
import app.transfer.ImageImporter;

/**
 * Holds the media tasks of one activity (listing, deleting and importing images), so that its
 * screens share them.
 */
public class MediaManager {
    private final Context context;
    private MediaFileLister imageLister;
    private MediaFileManager fileManager;
    private ImageImporter imageImporter;

    public MediaManager(Context context) {
        this.context = context;
    }

    /**
     * Built on first call and returned as the same instance after. The getters below follow the
     * same pattern.
     */
    public MediaFileLister getImageLister() {
        if (imageLister == null) {
            imageLister = new MediaFileLister(context);
        }
        return imageLister;
    }

    public MediaFileManager getFileManager() {
        if (fileManager == null) {
            fileManager = new MediaFileManager(context);
        }
        return fileManager;
    }

    public ImageImporter getImageImporter() {
        if (imageImporter == null) {
            imageImporter = new ImageImporter(context);
        }
        return imageImporter;
    }
}
