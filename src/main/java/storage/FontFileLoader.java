/*
 * Loads a folder's files on the notifier's executor service, builds one Attachment for each file,
 * and hands the whole list to every listener through the notifier's other executor. Each call
 * lists the folder again, so the result always matches the folder as it is at that moment.
 */
package storage;

import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import app.document.Attachment;

import org.eu.thedoc.basemodule.common.AsyncNotifier;

/**
 * Lists the font files of one folder off the main thread and hands them to its listeners.
 */
public class FontFileLoader extends AsyncNotifier<FontFileLoader.LoadListener> {
    private final File folder;

    public FontFileLoader(File folder) {
        this.folder = folder;
    }

    /**
     * The files are listed anew on every call, so force changes nothing.
     */
    public void reload(boolean force) {
        executorService.execute(() -> {
            // Subfolders are skipped; a folder that is missing or unreadable gives null here, and
            // the listeners then get an empty list.
            File[] files = folder.listFiles(File::isFile);
            List<Attachment> models = new ArrayList<>();
            if (files != null) {
                // Sorting ignores case, so "b.ttf" and "A.ttf" come out as A, then b.
                Arrays.sort(files, Comparator.comparing(File::getName, String.CASE_INSENSITIVE_ORDER));
                for (File file : files) {
                    Attachment model = new Attachment();
                    model.setTitle(file.getName());
                    model.setUri(Uri.fromFile(file));
                    model.setLastModified(file.lastModified());
                    models.add(model);
                }
            }
            // The list is built before it is handed on, and every listener gets the same list
            // instance.
            executor.execute(() -> {
                for (LoadListener listener : getListeners()) listener.onFilesLoaded(models);
            });
        });
    }

    public interface LoadListener extends MessageListener {
        void onFilesLoaded(List<Attachment> models);
    }
}
