package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.eu.thedoc.shelper.zenleren.R;
import org.eu.thedoc.shelper.zenleren.models.question.Question;
import org.eu.thedoc.shelper.zenleren.screens.MainActivity;
import org.eu.thedoc.shelper.zenleren.utils.FileUtils;
import org.eu.thedoc.shelper.zenleren.utils.database.AppDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import app.database.DataManager;
import org.eu.thedoc.gallery.screens.GalleryFragment;

@RunWith(RobolectricTestRunner.class)
public class MediaScreenTest {

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    static File writeImage(File folder, String name, int width, long modified) throws Exception {
        File file = new File(folder, name);
        ImageIO.write(new BufferedImage(width, 20, BufferedImage.TYPE_INT_RGB), "png", file);
        file.setLastModified(modified);
        return file;
    }

    static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? "" : ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    static void clickDialogButton(String label) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
            Button button = dialog.getButton(which);
            if (button != null && label.contentEquals(button.getText())) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    @Test
    public void mediaScreenListsDeletesAndOpensImages() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File folder = new File(activity.getFilesDir(), "Media/media.db");
        folder.mkdirs();
        File used = writeImage(folder, "IMG_used.png", 30, 3_000_000L);
        File unused = writeImage(folder, "IMG_unused.png", 40, 2_000_000L);
        File other = writeImage(folder, "IMG_other.png", 50, 1_000_000L);
        Thread writer = new Thread(() -> {
            AppDatabase db = DataManager.openDatabase(activity, "media.db");
            db.getQuestionDao().insert(new Question("What is ![](IMG_used.png)?", "A cell"));
            db.getQuestionDao().insert(new Question("Other", "See ![](IMG_other.png)"));
            db.close();
        });
        writer.start();
        writer.join();

        activity.getComponent().createLoader().openMedia("media.db");
        waitFor(() -> recyclerCount(activity) == 3);
        assertEquals("media.db", activity.getSupportActionBar().getTitle().toString());

        // newest first: name, date, size and the questions that use it
        View card = cardAt(activity, 0);
        assertEquals("IMG_used.png", ((TextView) card.findViewById(R.id.media_title)).getText().toString());
        assertEquals(FileUtils.formatDateTime(used.lastModified()), ((TextView) card.findViewById(R.id.media_date)).getText().toString());
        assertEquals(used.length() + " B", ((TextView) card.findViewById(R.id.media_size)).getText().toString());
        ListView questions = card.findViewById(R.id.media_questions);
        assertEquals(1, questions.getAdapter().getCount());
        assertTrue(((Question) questions.getAdapter().getItem(0)).getQuestion().startsWith("What is"));
        assertEquals(View.GONE, cardAt(activity, 1).findViewById(R.id.media_questions).getVisibility());

        // a question row shows the question and its answer
        questions.getAdapter().getView(0, null, questions).findViewById(R.id.question_card).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("A cell", ((TextView) shown.findViewById(android.R.id.message)).getText().toString());
        shown.dismiss();

        // a tap opens the image in the gallery
        card.performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("gallery-fragment") != null);
        Fragment gallery = activity.getSupportFragmentManager().findFragmentByTag("gallery-fragment");
        assertTrue(gallery instanceof GalleryFragment);
        assertTrue(gallery.getArguments().getString("args-uri").contains(Uri.fromFile(used).toString()));
        activity.onBackPressed();
        waitFor(() -> recyclerCount(activity) == 3);

        // long press, then confirm, deletes one image
        cardAt(activity, 2).performLongClick();
        ShadowLooper.idleMainLooper();
        clickDialogButton("Delete");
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
        ShadowLooper.idleMainLooper();
        clickDialogButton("Delete");
        waitFor(() -> "Deleted All Images".equals(latestToast()));
        assertFalse(folder.exists());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("database-fragment"));
    }

    private static int recyclerCount(MainActivity activity) {
        RecyclerView recycler = activity.findViewById(R.id.media_recycler);
        return recycler == null ? -1 : recycler.getAdapter().getItemCount();
    }

    private static View cardAt(MainActivity activity, int position) {
        RecyclerView recycler = activity.findViewById(R.id.media_recycler);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 5000);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }
}
