/*
 * Robolectric tests for the media screen of one database. Images live in Media/<database name>
 * under the app's files folder, and questions link to them by file name in markdown. The tests
 * write real images and questions and open the screen through the navigator. They then check card
 * order and contents, the hand-off to the gallery, single and bulk deletes, and how links are
 * rewritten.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.eu.thedoc.shelper.zenleren.R;
import org.eu.thedoc.shelper.zenleren.models.question.Question;
import org.eu.thedoc.shelper.zenleren.screens.MainActivity;
import org.eu.thedoc.shelper.zenleren.utils.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import org.eu.thedoc.gallery.screens.GalleryFragment;
import testing.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class MediaScreenTest extends AppTestSupport {

    @Test
    public void mediaScreenListsDeletesAndOpensImages() throws Exception {
        MainActivity activity = launch().get();
        File folder = new File(activity.getFilesDir(), "Media/media.db");
        folder.mkdirs();
        File used = writeImage(new File(folder, "IMG_used.png"), 30, 20);
        File unused = writeImage(new File(folder, "IMG_unused.png"), 40, 20);
        File other = writeImage(new File(folder, "IMG_other.png"), 50, 20);
        // Times are set so that newest first gives used, unused, other.
        used.setLastModified(3_000_000L);
        unused.setLastModified(2_000_000L);
        other.setLastModified(1_000_000L);
        // IMG_used.png is linked from a question and IMG_other.png from an answer, while
        // IMG_unused.png is linked nowhere.
        inDatabase(activity, "media.db", db -> {
            db.getQuestionDao().insert(new Question("What is ![](IMG_used.png)?", "A cell"));
            db.getQuestionDao().insert(new Question("Other", "See ![](IMG_other.png)"));
            return null;
        });

        activity.getComponent().createNavigator().openMedia("media.db");
        // All three images are listed, and the title is the database name.
        waitFor(() -> recyclerCount(activity) == 3);
        assertEquals("media.db", activity.getSupportActionBar().getTitle().toString());

        // newest first: name, date, size and the questions that use it
        View card = cardAt(activity, 0);
        assertEquals("IMG_used.png", text(card, R.id.media_title));
        assertEquals(FileUtils.formatDateTime(used.lastModified()), text(card, R.id.media_date));
        // Size is shown as the raw byte count with a B suffix.
        assertEquals(used.length() + " B", text(card, R.id.media_size));
        ListView questions = card.findViewById(R.id.media_questions);
        assertEquals(1, questions.getAdapter().getCount());
        assertTrue(((Question) questions.getAdapter().getItem(0)).getQuestion().startsWith("What is"));
        // The unused image's card hides its question list because nothing links to it.
        assertEquals(View.GONE, cardAt(activity, 1).findViewById(R.id.media_questions).getVisibility());

        // a question row shows the question and its answer
        questions.getAdapter().getView(0, null, questions).findViewById(R.id.question_card).performClick();
        AlertDialog shown = dialog();
        assertEquals("A cell", ((TextView) shown.findViewById(android.R.id.message)).getText().toString());
        shown.dismiss();

        // a tap opens the image in the gallery
        card.performClick();
        waitFor(() -> fragment(activity, "gallery-fragment") != null);
        Fragment gallery = fragment(activity, "gallery-fragment");
        assertTrue(gallery instanceof GalleryFragment);
        // The gallery receives the image as a file Uri inside its args-uri argument.
        assertTrue(gallery.getArguments().getString("args-uri").contains(Uri.fromFile(used).toString()));
        activity.onBackPressed();
        // Back returns to the media list with all three cards still there.
        waitFor(() -> recyclerCount(activity) == 3);

        // long press, then confirm, deletes one image
        cardAt(activity, 2).performLongClick();
        click(dialog(), "Delete");
        waitFor(() -> recyclerCount(activity) == 2);
        assertFalse(other.exists());

        // "delete unused" removes only the images no question uses, then finds none
        shadowOf(activity).clickMenuItem(R.id.delete_unused_media);
        waitFor(() -> recyclerCount(activity) == 1);
        assertFalse(unused.exists());
        assertTrue(used.exists());
        shadowOf(activity).clickMenuItem(R.id.delete_unused_media);
        assertEquals("No Unused Images Found", latestToast());

        // "delete all" empties the folder and leaves the screen
        shadowOf(activity).clickMenuItem(R.id.delete_all_media);
        click(dialog(), "Delete");
        // Deleting all removes the folder itself, and the app goes back to the database screen.
        waitFor(() -> "Deleted All Images".equals(latestToast()));
        assertFalse(folder.exists());
        assertNotNull(fragment(activity, "database-fragment"));
    }

    /**
     * Returns -1 while the recycler is not on screen, so waitFor can poll before the media screen
     * appears.
     */
    private static int recyclerCount(MainActivity activity) {
        RecyclerView recycler = activity.findViewById(R.id.media_recycler);
        return recycler == null ? -1 : recycler.getAdapter().getItemCount();
    }

    private static View cardAt(MainActivity activity, int position) {
        return itemAt(activity.findViewById(R.id.media_recycler), position);
    }

    /**
     * A '$' in a file name must come through the link rewrite as plain text.
     */
    @Test
    public void aQuestionLinksAnImageWhoseNameHoldsADollarSign() throws Exception {
        MainActivity activity = launch().get();
        File folder = new File(activity.getFilesDir(), "Media/prices");
        folder.mkdirs();
        writeImage(new File(folder, "IMG_$1.png"), 30, 20);
        inDatabase(activity, "prices", db -> {
            db.getQuestionDao().insert(new Question("Cost ![](IMG_$1.png)?", "One"));
            return null;
        });

        activity.getComponent().createNavigator().openMedia("prices");
        waitFor(() -> recyclerCount(activity) == 1);
        ListView questions = cardAt(activity, 0).findViewById(R.id.media_questions);
        assertEquals("Cost ![](file://" + folder.getPath() + "/IMG_$1.png)?",
                ((Question) questions.getAdapter().getItem(0)).getQuestion());
    }
}
