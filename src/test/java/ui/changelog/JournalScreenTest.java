/*
 * Tests the journal screen of MainActivity under Robolectric. The test records three inserts, an
 * update and a delete in one database, then opens that database's journal. It undoes each kind of
 * entry through its confirm dialog and finally clears the whole journal from the toolbar menu. The
 * helpers row and waitForCount read the changelogList RecyclerView through the shared activity
 * field. row finds an entry by its type and question text. waitForCount waits until the list holds
 * a given number of entries, so no step starts before the previous undo has been recorded.
 */
package ui.changelog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.eu.thedoc.shelper.zenleren.R;
import org.eu.thedoc.shelper.zenleren.models.question.Question;
import org.eu.thedoc.shelper.zenleren.models.question.QuestionDao;
import org.eu.thedoc.shelper.zenleren.screens.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class JournalScreenTest extends AppTestSupport {

    private MainActivity activity;

    // J8: each journal entry undoes its change after a confirm (revert an update, delete an
    // insert, restore a delete), and the menu clears the journal.
    @Test
    public void journalRevertsDeletesRestoresAndClears() throws Exception {
        activity = launch().get();
        // Five changes are made (three inserts, one update and one delete), which is why the
        // journal first holds five entries; only the ids of Q1 and Q2 are returned because Q3 is
        // later checked by its text.
        long[] ids = inAppDatabase(activity, "journal.db", db -> {
            QuestionDao dao = db.getQuestionDao();
            long kept = dao.insert(new Question("Q1", "A1"));
            long edited = dao.insert(new Question("Q2", "A2"));
            dao.updateQuestion(edited, "Q2 new", "A2 new");
            long removed = dao.insert(new Question("Q3", "A3"));
            dao.deleteById(removed);
            return new long[]{kept, edited};
        });

        // The journal is opened by database name, and that name is what the action bar title must
        // show.
        activity.getComponent().createNavigator().openJournal("journal.db");
        waitForCount(5);
        assertEquals("journal.db", activity.getSupportActionBar().getTitle().toString());
        assertNotNull(toolbarMenu(activity).findItem(R.id.deleteChangelog));
        // The update entry is listed under its old question text Q2, and each value column shows
        // the question and the answer joined by a newline.
        View update = row("update", "Q2");
        assertEquals("Q2\nA2", text(update, R.id.oldValueText));
        assertEquals("Q2 new\nA2 new", text(update, R.id.newValueText));

        update.performClick();
        // Tapping a row opens a confirm dialog whose button depends on the entry type: Revert for
        // an update, Delete for an insert and Restore for a delete.
        click(dialog(), "Revert");
        waitFor(() -> "Reverted".equals(latestToast()));
        // ids[1] is Q2, so getting the answer A2 back proves the update was undone.
        assertEquals("A2", inAppDatabase(activity, "journal.db", db -> db.getQuestionDao().getById(ids[1]).getAnswer()));
        // An undo is itself journalled, so each confirmed undo adds one entry: 5 becomes 6 here,
        // then 7 and 8 below.
        waitForCount(6);

        row("insert", "Q1").performClick();
        // Answering No must leave Q1 in the database, so the undo happens only after the confirm.
        click(dialog(), "No");
        assertNotNull(inAppDatabase(activity, "journal.db", db -> db.getQuestionDao().getById(ids[0])));
        row("insert", "Q1").performClick();
        click(dialog(), "Delete");
        waitFor(() -> "Deleted".equals(latestToast()));
        assertNull(inAppDatabase(activity, "journal.db", db -> db.getQuestionDao().getById(ids[0])));
        waitForCount(7);

        row("delete", "Q3").performClick();
        click(dialog(), "Restore");
        waitFor(() -> "Restored".equals(latestToast()));
        // Exactly one Q3 must come back; it is found by a search because its id was never kept.
        assertEquals(1, (int) inAppDatabase(activity, "journal.db", db -> db.getQuestionDao().searchQuestions("Q3").size()));
        waitForCount(8);

        // Clearing goes through the toolbar item and its own confirm, after which the journal
        // table of journal.db must be empty.
        shadowOf(activity).clickMenuItem(R.id.deleteChangelog);
        click(dialog(), "Delete");
        waitFor(() -> "Deleted changelog for database journal.db".equals(latestToast()));
        assertEquals(0, (int) inAppDatabase(activity, "journal.db", db -> db.getJournalDao().count()));
        // After clearing, the journal fragment must go away, either removed entirely or no longer
        // added.
        waitFor(() -> {
            Fragment journal = fragment(activity, "journal-fragment");
            return journal == null || !journal.isAdded();
        });
    }

    /**
     * Scans every adapter position for a row with both the given type and the given question text;
     * the AssertionError names both, so a failing step shows which entry was missing.
     */
    private View row(String action, String question) {
        RecyclerView list = activity.findViewById(R.id.changelogList);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = itemAt(list, i);
            if (text(row, R.id.typeText).equals(action) && text(row, R.id.nameText).equals(question)) return row;
        }
        throw new AssertionError("no " + action + " of " + question);
    }

    /**
     * The list may not exist yet right after the journal is opened, so a missing view counts as
     * not ready instead of failing.
     */
    private void waitForCount(int count) throws Exception {
        waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.changelogList);
            return list != null && list.getAdapter().getItemCount() == count;
        });
    }
}
