/*
 * Reads the image files in one database's media folder on executorService and hands the results
 * back through executor. countImages reports only a number to a one-off CountCallback. loadImages
 * builds ImageItems, optionally attaches the questions that reference each image, sorts them
 * newest first, and posts them to ImagesCallback listeners; otherwise it posts a message.
 */
package app.sync;

import android.content.Context;

import androidx.annotation.WorkerThread;

import java.io.File;
import java.util.ArrayList;

import app.database.DataManager;
import app.zenleren.presenters.QuestionSearch;
import items.ImageItem;
import org.eu.thedoc.basemodule.common.AsyncNotifier;
import org.eu.thedoc.shelper.zenleren.utils.FileUtils;

public class MediaFileLister extends AsyncNotifier<MediaFileLister.ImagesCallback> {
    private final Context context;
    private final File mediaDir;
    public MediaFileLister(Context context) {
        super();
        this.context = context;
        this.mediaDir = new File(context.getFilesDir() , "//Media//");
    }


    private void notifyImagesLoaded(ArrayList<ImageItem> arrayList) {
        for (var l : getListeners())
            l.onImagesLoaded(arrayList);
    }

    private void postImagesLoaded(ArrayList<ImageItem> arrayList) {
        executor.execute(() -> this.notifyImagesLoaded(arrayList));
    }

    @WorkerThread
    public static File[] listImageFiles(File dir) {
       // Like File.listFiles, this returns null instead of an array when dir is not a readable
       // directory.
       return dir.listFiles(MediaFileLister::isImageFile);
    }

    private static void notifyCount(CountCallback callback,File[] files) {
        callback.onCount(files.length);
    }

    /**
     * -1 tells a missing folder apart from an existing folder that holds 0 images.
     */
    private static void notifyNotFound(CountCallback callback) {
        callback.onCount(-1);
    }

    /**
     * The result goes straight to the given callback, not to the registered listeners, and the
     * callback is run through executor.
     */
    private void countFolderImages(String folderName , CountCallback callback) {
        var dbFolder = new File(mediaDir, folderName);

        if (dbFolder.exists()){
            var files = listImageFiles(dbFolder);
            executor.execute(() -> notifyCount(callback,files));
        } else {
            executor.execute(() -> notifyNotFound(callback));
        }
    }

    // Newest first
    private static int compareByModified(ImageItem i1,ImageItem i2) {
        // The arguments are swapped: with i1 at 100 and i2 at 200 the result is positive, so i2
        // sorts first.
        return Long.compare(i2.getLastModified(), i1.getLastModified());
    }

    /**
     * Each call has exactly one outcome: the sorted list when at least one image exists, otherwise
     * one message for an empty or missing folder.
     */
    private void collectImages(String folderName , boolean calculateQuestions) {
        var dbFolder = new File(mediaDir, folderName);
        ArrayList<ImageItem> arrayListImages = new ArrayList<>();

        String error = null;
        if (dbFolder.exists()){
            var images = listImageFiles(dbFolder);
            // The folder's database is opened once for the listing, when questions are requested.
            var db = calculateQuestions ? DataManager.openDatabase(context, folderName) : null;
            // Each image yields one ImageItem whose name, time, size and path are read straight
            // from the file.
            for (var file : images) {
                var imageItem = new ImageItem();
                imageItem.setName(file.getName());
                imageItem.setLastModified(file.lastModified());
                imageItem.setSize(file.length());
                imageItem.setType("image");
                imageItem.setPath(file.getAbsolutePath());

                if (calculateQuestions) {
                    // The media paths in each question are rewritten to point into dbFolder.
                    var qs = QuestionSearch.searchQuestions(db, file.getName());
                    for (var q : qs)
                        FileUtils.rewriteMediaPaths(q , dbFolder.getPath());
                    imageItem.setQuestions(qs);
                }
                arrayListImages.add(imageItem);
            }
            // The database is closed only after every image has been searched, because the loop
            // reuses the one handle; db is null when questions were not requested.
            if (db != null) db.close();
            arrayListImages.sort((imageItem, t1) -> compareByModified(imageItem, t1));
            // An existing folder with no images posts "No Images" instead of an empty list.
            if (arrayListImages.size() > 0)
                postImagesLoaded(arrayListImages);
            else  error = "No Images";
        }else {
            error = "Image Folder for "+folderName+" doesn't exist";
        }

        if (error != null)
            postMessage(error);
    }

    /**
     * The image test is delegated to FileUtils.isImageFile on the full path.
     */
    private static boolean isImageFile(File file) {
        return FileUtils.isImageFile(file.getPath());
    }

    public void countImages(String folderName , CountCallback callback) {
        executorService.execute(() -> countFolderImages(folderName ,callback));
    }

    public void loadImages(String folderName , boolean calculateQuestions) {
        executorService.execute(() -> collectImages(folderName ,calculateQuestions));
    }

    public interface CountCallback {
        void onCount(int count);
    }
    // ImageCallbacks
    public interface ImagesCallback extends MessageListener {
        void onImagesLoaded(ArrayList<ImageItem> imageItems);
    }
}
