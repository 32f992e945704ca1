/*
 * Checks how the image folder under Media/<database name> is listed and how deletes are reported.
 * Files get chosen modification times, and questions that reference some of them are inserted. The
 * lister and manager call back asynchronously into copy-on-write lists that the test polls with
 * waitFor. The messages list is an instance field, so it starts empty in each test.
 */
package app.sync;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.eu.thedoc.shelper.zenleren.models.question.Question;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import items.ImageItem;
import testing.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class MediaFileRulesTest extends AppTestSupport {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write, so callbacks from other threads can add while the test thread reads.
     */
    private final List<String> messages = new CopyOnWriteArrayList<>();

    private void touch(File folder, String name, long modified) throws Exception {
        File file = new File(folder, name);
        file.createNewFile();
        // Only the modification time matters; the files stay empty.
        file.setLastModified(modified);
    }

    @Test
    public void imagesAreListedNewestFirstWithTheQuestionsThatUseThem() throws Exception {
        File folder = new File(context.getFilesDir(), "Media/rules.db");
        folder.mkdirs();
        touch(folder, "IMG_old.JPG", 1_000_000L);
        touch(folder, "IMG_answer.png", 3_000_000L);
        touch(folder, "IMG_q.webp", 2_000_000L);
        // notes.txt is the newest file but is expected to be left out. The three IMG files are
        // listed newest first: 3,000,000, then 2,000,000, then 1,000,000.
        touch(folder, "notes.txt", 4_000_000L);
        inDatabase(context, "rules.db", db -> {
            db.getQuestionDao().insert(new Question("Which? ![](IMG_q.webp)", "This"));
            db.getQuestionDao().insert(new Question("Why?", "Because ![](IMG_answer.png)"));
            // The inDatabase block must return a value, so it returns null.
            return null;
        });

        MediaFileLister lister = new MediaFileLister(context);
        List<ArrayList<ImageItem>> results = new CopyOnWriteArrayList<>();
        lister.addListener(new MediaFileLister.ImagesCallback() {
            @Override
            public void onImagesLoaded(ArrayList<ImageItem> imageItems) {
                results.add(imageItems);
            }

            @Override
            public void onMessage(String message) {
                messages.add(message);
            }
        });
        lister.loadImages("rules.db", true);
        waitFor(() -> !results.isEmpty());
        List<ImageItem> items = results.get(0);
        assertEquals(3, items.size());
        assertEquals("IMG_answer.png", items.get(0).getName());
        assertEquals("IMG_q.webp", items.get(1).getName());
        assertEquals("IMG_old.JPG", items.get(2).getName());
        assertEquals(1, items.get(0).getQuestions().size());
        // Attached questions carry image references rewritten to file URIs under the media folder.
        assertEquals("Because ![](file://" + folder.getPath() + "/IMG_answer.png)", items.get(0).getQuestions().get(0).getAnswer());
        assertEquals(1, items.get(1).getQuestions().size());
        assertEquals(0, items.get(2).getQuestions().size());

        // -2 marks a count that has not arrived yet, distinct from the -1 reported for a database
        // that has no image folder.
        int[] counts = {-2, -2};
        lister.countImages("rules.db", count -> counts[0] = count);
        lister.countImages("none.db", count -> counts[1] = count);
        lister.loadImages("none.db", true);
        // The count for rules.db also leaves out notes.txt, giving 3.
        waitFor(() -> counts[0] != -2 && counts[1] != -2 && !messages.isEmpty());
        assertEquals(3, counts[0]);
        assertEquals(-1, counts[1]);
        assertEquals("Image Folder for none.db doesn't exist", messages.get(0));
    }

    @Test
    public void aFailedDeleteIsReportedAsSuch() throws Exception {
        File folder = new File(context.getFilesDir(), "Media/fail.db");
        // a folder that is not empty cannot be deleted as a file
        new File(folder, "IMG_locked.png/inner").mkdirs();
        MediaFileManager manager = new MediaFileManager(context);
        manager.addListener(new MediaFileManager.MediaListener() {
            @Override public void onRefreshed() { messages.add("refreshed"); }
            @Override public void onAllRemoved() { messages.add("all removed"); }
            @Override public void onDeleted() { messages.add("deleted"); }
            @Override public void onDeleteFailed(String error) { messages.add(error); }
            @Override public void onError(String message) { messages.add(message); }
            @Override public void onWarning(String message) { messages.add(message); }
        });
        // Each delete is awaited before the next one starts, so the two messages arrive in a known
        // order.
        manager.deleteImage("fail.db", "IMG_locked.png");
        waitFor(() -> messages.size() == 1);
        manager.deleteImage("fail.db", "IMG_gone.png");
        waitFor(() -> messages.size() == 2);
        assertEquals("Can't delete image IMG_locked.png", messages.get(0));
        // A missing file gets a different message from a delete that failed.
        assertEquals("Image IMG_gone.png doesn't exist", messages.get(1));
    }
}
