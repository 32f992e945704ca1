package ui.changelog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.eu.thedoc.shelper.zenleren.R;
import org.eu.thedoc.shelper.zenleren.models.question.Question;
import org.eu.thedoc.shelper.zenleren.models.question.QuestionDao;
import org.eu.thedoc.shelper.zenleren.screens.MainActivity;
import org.eu.thedoc.shelper.zenleren.utils.database.AppDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

@RunWith(RobolectricTestRunner.class)
public class JournalScreenTest {

    private MainActivity activity;

    // J8: each journal entry undoes its change after a confirm (revert an update, delete an
    // insert, restore a delete), and the menu clears the journal.
    @Test
    public void journalRevertsDeletesRestoresAndClears() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        long[] ids = inDb(db -> {
            QuestionDao dao = db.getQuestionDao();
            long kept = dao.insert(new Question("Q1", "A1"));
            long edited = dao.insert(new Question("Q2", "A2"));
            dao.updateQuestion(edited, "Q2 new", "A2 new");
            long removed = dao.insert(new Question("Q3", "A3"));
            dao.deleteById(removed);
            return new long[]{kept, edited};
        });

        activity.getComponent().createLoader().openJournal("journal.db");
        waitForCount(5);
        assertEquals("journal.db", activity.getSupportActionBar().getTitle().toString());
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.deleteChangelog));
        View update = row("update", "Q2");
        assertEquals("Q2\nA2", text(update, R.id.oldValueText));
        assertEquals("Q2 new\nA2 new", text(update, R.id.newValueText));

        update.performClick();
        clickDialogButton("Revert");
        waitFor(() -> "Reverted".equals(latestToast()));
        assertEquals("A2", inDb(db -> db.getQuestionDao().getById(ids[1]).getAnswer()));
        waitForCount(6);

        row("insert", "Q1").performClick();
        clickDialogButton("No");
        assertNotNull(inDb(db -> db.getQuestionDao().getById(ids[0])));
        row("insert", "Q1").performClick();
        clickDialogButton("Delete");
        waitFor(() -> "Deleted".equals(latestToast()));
        assertNull(inDb(db -> db.getQuestionDao().getById(ids[0])));
        waitForCount(7);

        row("delete", "Q3").performClick();
        clickDialogButton("Restore");
        waitFor(() -> "Restored".equals(latestToast()));
        assertEquals(1, (int) inDb(db -> db.getQuestionDao().searchQuestions("Q3").size()));
        waitForCount(8);

        shadowOf(activity).clickMenuItem(R.id.deleteChangelog);
        ShadowLooper.idleMainLooper();
        clickDialogButton("Delete");
        waitFor(() -> "Deleted changelog for database journal.db".equals(latestToast()));
        assertEquals(0, (int) inDb(db -> db.getJournalDao().count()));
        waitFor(() -> {
            Fragment journal = activity.getSupportFragmentManager().findFragmentByTag("journal-fragment");
            return journal == null || !journal.isAdded();
        });
        controller.pause().stop().destroy();
    }

    private View row(String action, String question) {
        RecyclerView list = activity.findViewById(R.id.changelogList);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (text(row, R.id.typeText).equals(action) && text(row, R.id.nameText).equals(question)) return row;
        }
        throw new AssertionError("no " + action + " of " + question);
    }

    private void waitForCount(int count) throws Exception {
        waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.changelogList);
            return list != null && list.getAdapter().getItemCount() == count;
        });
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private <T> T inDb(Function<AppDatabase, T> query) {
        AtomicReference<T> result = new AtomicReference<>();
        Thread thread = new Thread(() -> result.set(query.apply(activity.getComponent().getDbManager().getDatabase("journal.db"))));
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        return result.get();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        ShadowLooper.idleMainLooper();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? "" : ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    private static void clickDialogButton(String label) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            Button button = dialog.getButton(which);
            if (button != null && label.contentEquals(button.getText())) {
                button.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }
}
