/*
 * Deletes media folders and images under the app's Media folder and tells MediaListeners what
 * happened. deleteFolder, deleteImage and deleteImages do their file work on executorService. Each
 * of these calls ends in exactly one notify method, and each notify method hands a loop over the
 * listeners to executor. deleteMediaEntry is the only synchronous method: it posts nothing and
 * runs on the caller's thread, as DatabaseDeleter does from its own worker.
 */
package app.sync;

import android.content.Context;

import androidx.annotation.WorkerThread;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import logging.Log2;
import org.eu.thedoc.basemodule.common.ListenerRegistry;

public class MediaFileManager
        extends ListenerRegistry<MediaFileManager.MediaListener> {
    private final Context context;
    private final File mediaDir;
    public MediaFileManager(Context context) {
        super();
        this.context = context;
        this.mediaDir = new File(context.getFilesDir() , "//Media//");
    }

    /**
     * The six notify methods share one shape: they capture the argument, then loop over
     * getListeners inside a Runnable handed to executor.
     */
    private void notifyAllRemoved() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (MediaListener l : getListeners())
                    l.onAllRemoved();
            }
        });

    }

    private void notifyDeleteFailed(String message) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (MediaListener l : getListeners())
                    l.onDeleteFailed(message);
            }
        });

    }

    private void notifyDeleted() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (MediaListener l : getListeners())
                    l.onDeleted();
            }
        });
    }

    private void notifyRefreshed() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (MediaListener l : getListeners())
                    l.onRefreshed();
            }
        });
    }

    private void notifyError(String message) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (MediaListener l : getListeners())
                    l.onError(message);
            }
        });
    }

    private void notifyWarning(String message) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (MediaListener l : getListeners())
                    l.onWarning(message);
            }
        });
    }

    /**
     * Success is reported as onRefreshed. A missing folder and an IOException are both reported as
     * onError; no delete-specific event is sent.
     */
    public void deleteFolder(String folderName) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                File dbFolder = new File(mediaDir, folderName);
                if (dbFolder.exists()){
                    try {
                        // FileUtils here is Apache Commons IO, whose deleteDirectory removes the
                        // folder together with all of its contents.
                        FileUtils.deleteDirectory(dbFolder);
                        Log2.debug("deleting %s",dbFolder.getAbsolutePath());
                        notifyRefreshed();
                    } catch (IOException e) {
                        Log2.error(e);
                        notifyError("Cant delete "+dbFolder.getAbsolutePath()+". IOException ");
                    }
                }else {
                    notifyError("Database image folder doesn't exist");
                }
            }
        });
    }

    // Delete a folder in Media folder
    @WorkerThread
    public boolean deleteMediaEntry(String folderName) {
        // Returns true only when the folder existed and was removed. A missing folder and an
        // IOException both give false, so callers cannot tell the two apart.
        File dbFolder = new File(mediaDir, folderName);
        if (dbFolder.exists()){
            try {
                FileUtils.deleteDirectory(dbFolder);
                Log2.debug("deleted %s",dbFolder.getAbsolutePath());
                return true;
            } catch (IOException e) {
                Log2.error(e);
            }
        }
        return false;
    }

    /**
     * Success reports onDeleted. Every failure, including a missing folder, goes to
     * onDeleteFailed with a message.
     */
    public void deleteImage(String folderName,String imageName) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                File dbFolder = new File(mediaDir, folderName);
                String deleteError = null;
                // The checks run folder first, then file, then delete, so the message always names
                // the first step that failed.
                if (dbFolder.exists()){
                    File image = new File(dbFolder,imageName);
                    if (image.exists()){
                        if (image.delete()){
                            Log2.debug("deleted %s",image.getAbsolutePath());
                            notifyDeleted();
                        }else {
                            deleteError = "Can't delete image "+imageName;
                        }
                    }else {
                        deleteError = "Image "+imageName+" doesn't exist";
                    }
                }else {
                    deleteError = "Database image folder doesn't exist";
                }
                if (deleteError != null){
                    notifyDeleteFailed(deleteError);
                }
            }
        });
    }

    /**
     * Best effort: images that are missing or fail to delete are skipped without a message.
     * onAllRemoved fires once the loop ends, even for an empty list or when nothing was deleted. A
     * missing folder gives onWarning rather than onError.
     */
    public void deleteImages(String folderName , List<String> imageNames) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                File dbFolder = new File(mediaDir, folderName);
                if (dbFolder.exists()){
                    for (var imageName : imageNames){
                        File image = new File(dbFolder,imageName);
                        if (image.exists()){
                            if (image.delete()){
                                Log2.debug("deleted %s",image.getAbsolutePath());
                            }
                        }
                    }
                    notifyAllRemoved();
                }else {
                    notifyWarning("Database image folder doesn't exist");
                }
            }
        });
    }

    // Media Listener
    public interface MediaListener {
        /**
         * Each callback belongs to one operation: onRefreshed and onError to deleteFolder,
         * onDeleted and onDeleteFailed to deleteImage, and onAllRemoved and onWarning to
         * deleteImages.
         */
        void onRefreshed();
        void onAllRemoved();
        void onDeleted();
        void onDeleteFailed(String error);
        void onError(String message);
        void onWarning(String message);
    }
}
