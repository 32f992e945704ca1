/*
 * Drives the study screen: a pager of question cards with next and previous, bookmarking, quiz
 * mode, the editor, the question list and the bookmark filter. It also checks that the screen
 * returns to the same page and mode after those detours. Each test fills a database with
 * inDatabase before the screen opens it, so no app client holds it yet. The current card is read
 * through the pager's RecyclerView, polled with waitFor because paging, saves and navigation
 * finish asynchronously.
 */
package study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import io.noties.markwon.core.spans.StrongEmphasisSpan;

import org.eu.thedoc.shelper.zenleren.R;
import org.eu.thedoc.shelper.zenleren.models.question.Question;
import org.eu.thedoc.shelper.zenleren.screens.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class StudyScreenTest extends AppTestSupport {

    /**
     * Returns "" when there is no pager or the current page has no bound card, so wait conditions
     * can poll through screen changes. The markdown is rendered, so "**Question 1**" reads
     * "Question 1".
     */
    static String questionShown(MainActivity activity) {
        ViewPager2 pager = activity.findViewById(R.id.pager);
        View card = pager == null ? null : card(activity, pager.getCurrentItem());
        return card == null ? "" : text(card, R.id.questionText);
    }

    @Test
    public void studyScreenShowsPagesTogglesBookmarkQuizAndOpensEditorAndList() {
        MainActivity activity = launch().get();
        inDatabase(activity, "study.db", db -> {
            // The first inserted question is expected to have id 1; the bookmark check and the
            // editor's argument below rely on it.
            for (int i = 1; i <= 30; i++) db.getQuestionDao().insert(new Question("**Question " + i + "**", "Answer " + i));
            return null;
        });
        activity.getComponent().createNavigator().openQuestion("study.db", null, false);
        waitFor(() -> questionShown(activity).equals("Question 1"));
        assertEquals("study.db", activity.getSupportActionBar().getTitle().toString());
        // The rendered text carries one StrongEmphasisSpan for the bold markers.
        Spanned rendered = (Spanned) ((TextView) card(activity, 0).findViewById(R.id.questionText)).getText();
        assertEquals(1, rendered.getSpans(0, rendered.length(), StrongEmphasisSpan.class).length);

        // next and previous
        activity.findViewById(R.id.nextButton).performClick();
        waitFor(() -> questionShown(activity).equals("Question 2"));
        activity.findViewById(R.id.previousButton).performClick();
        waitFor(() -> questionShown(activity).equals("Question 1"));

        // the bookmark is written to the database and the card shows it
        card(activity, 0).findViewById(R.id.bookmarkButton).performClick();
        // Waits for both the stored flag and the rebound card drawn at full alpha.
        waitFor(() -> inAppDatabase(activity, "study.db", db -> db.getQuestionDao().getById(1L).isBookmarked())
                && card(activity, 0) != null && card(activity, 0).findViewById(R.id.bookmarkButton).getAlpha() == 1f);

        // quiz mode hides the answer until the card is tapped
        shadowOf(activity).clickMenuItem(R.id.menuQuiz);
        // In quiz mode the hidden layer is GONE, and a tap on the card makes it VISIBLE.
        waitFor(() -> card(activity, 0).findViewById(R.id.hiddenLayer).getVisibility() == View.GONE);
        card(activity, 0).findViewById(R.id.card).performClick();
        assertEquals(View.VISIBLE, card(activity, 0).findViewById(R.id.hiddenLayer).getVisibility());

        // edit opens the editor on this question
        activity.findViewById(R.id.editButton).performClick();
        waitFor(() -> fragment(activity, "question-edit-fragment") != null);
        // The editor receives the question id (1) under "current_index".
        assertEquals(1L, fragment(activity, "question-edit-fragment").getArguments().getLong("current_index"));
        activity.onBackPressed();
        waitFor(() -> fragment(activity, "question-edit-fragment") == null && !questionShown(activity).isEmpty());

        // the list opens at the current page and a tap there returns to that question
        ((ViewPager2) activity.findViewById(R.id.pager)).setCurrentItem(25, false);
        waitFor(() -> questionShown(activity).equals("Question 26"));
        shadowOf(activity).clickMenuItem(R.id.menuList);
        waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.question_list);
            // The list is expected to open at the current page, so position 25 must be bound.
            return list != null && list.findViewHolderForAdapterPosition(25) != null;
        });
        RecyclerView list = activity.findViewById(R.id.question_list);
        // Position 27 is Question 28.
        list.findViewHolderForAdapterPosition(27).itemView.findViewById(R.id.question_text).performClick();
        waitFor(() -> questionShown(activity).equals("Question 28"));

        // the study screen opened from the list replaced the first one; leaving it and coming
        // back opens the page it showed
        activity.onBackPressed();
        waitFor(() -> fragment(activity, "question-fragment") == null);
        // A null page opens the screen on the page it last showed, Question 28 here.
        activity.getComponent().createNavigator().openQuestion("study.db", null, false);
        waitFor(() -> questionShown(activity).equals("Question 28"));

        // with the bookmark filter on only the bookmarked question shows; back clears the filter
        activity.onBackPressed();
        waitFor(() -> fragment(activity, "question-fragment") == null);
        activity.getComponent().getRouter().setQuestionBookmarkFilter(true);
        // With the router's bookmark filter on, only question 1 (bookmarked above) remains, so
        // there is one page.
        activity.getComponent().createNavigator().openQuestion("study.db", 0, false);
        waitFor(() -> pageCount(activity) == 1 && questionShown(activity).equals("Question 1"));
        activity.onBackPressed();
        // Back clears the filter, so all 30 pages return.
        waitFor(() -> pageCount(activity) == 30);
        assertFalse(activity.getComponent().getRouter().isQuestionBookmarkFilter());
    }

    // Edit and Save on card 4, and List and back with quiz mode on, come back on card 4 in quiz mode.
    @Test
    public void studyScreenComesBackOnItsCardAndInQuizMode() {
        MainActivity activity = launch().get();
        inDatabase(activity, "six.db", db -> {
            for (int i = 1; i <= 6; i++) db.getQuestionDao().insert(new Question("Question " + i, "Answer " + i));
            return null;
        });
        activity.getComponent().createNavigator().openQuestion("six.db", null, false);
        waitFor(() -> questionShown(activity).equals("Question 1"));
        ((ViewPager2) activity.findViewById(R.id.pager)).setCurrentItem(3, false);
        waitFor(() -> questionShown(activity).equals("Question 4"));
        activity.findViewById(R.id.editButton).performClick();
        waitFor(() -> "Question 4".contentEquals(((EditText) activity.findViewById(R.id.questionEdit)).getText()));
        ((EditText) activity.findViewById(R.id.answerEdit)).setText("Changed");
        shadowOf(activity).clickMenuItem(R.id.action_add_line);
        // Saving from the editor returns to card 4 with the new answer bound.
        waitFor(() -> questionShown(activity).equals("Question 4") && text(card(activity, 3), R.id.answerText).equals("Changed"));

        shadowOf(activity).clickMenuItem(R.id.menuQuiz);
        shadowOf(activity).clickMenuItem(R.id.menuList);
        waitForFragment(activity, "question-list-fragment");
        activity.onBackPressed();
        waitFor(() -> questionShown(activity).equals("Question 4"));
        // GONE shows quiz mode survived the trip to the list and back.
        assertEquals(View.GONE, card(activity, 3).findViewById(R.id.hiddenLayer).getVisibility());
    }

    /**
     * Returns -1 with no pager, which matches no real count while screens change.
     */
    static int pageCount(MainActivity activity) {
        ViewPager2 pager = activity.findViewById(R.id.pager);
        return pager == null ? -1 : pager.getAdapter().getItemCount();
    }
}
