/*
 * Robolectric test of the question list screen. It fills a database and opens the list through the
 * navigator. It then checks titles, search, the bookmark filter, back handling, bookmarking,
 * removal and the empty view. Titles are read from the question_text views of the question_list
 * recycler.
 */
package app.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.eu.thedoc.shelper.zenleren.R;
import org.eu.thedoc.shelper.zenleren.models.question.Question;
import org.eu.thedoc.shelper.zenleren.screens.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import testing.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class QuestionListScreenTest extends AppTestSupport {

    static List<String> titles(MainActivity activity) {
        return texts(activity.findViewById(R.id.question_list), R.id.question_text);
    }

    /** The list screen's own empty view; the host activity has one of the same id. */
    static View emptyView(MainActivity activity) {
        androidx.fragment.app.Fragment list = fragment(activity, "question-list-fragment");
        // Returns null until the fragment and its view exist, so waitFor can poll on it.
        return list == null || list.getView() == null ? null : list.getView().findViewById(R.id.empty_view);
    }

    @Test
    public void listSearchesFiltersBookmarksDeletesAndShowsItsEmptyView() {
        MainActivity activity = launch().get();
        // Five questions: two bookmarked, one starting with a markdown heading, and one with an
        // empty question and 'cell' only in its answer.
        inDatabase(activity, "list.db", db -> {
            db.getQuestionDao().insert(new Question("# Alpha", "cell wall"));
            Question beta = new Question("Beta", "the nucleus");
            beta.setBookmarked(true);
            db.getQuestionDao().insert(beta);
            Question gamma = new Question("Gamma cell", "x");
            gamma.setBookmarked(true);
            db.getQuestionDao().insert(gamma);
            db.getQuestionDao().insert(new Question("Delta", "y"));
            db.getQuestionDao().insert(new Question("", "an incomplete cell"));
            return null;
        });
        activity.getComponent().createNavigator().openQuestionList("list.db", 0);
        waitFor(() -> titles(activity).size() == 4);
        // The heading marker is not shown and the question with no text is left out, so four rows
        // appear in insertion order.
        assertEquals(List.of("Alpha", "Beta", "Gamma cell", "Delta"), titles(activity));
        assertEquals(View.GONE, emptyView(activity).getVisibility());

        // search in question and answer text, then only the bookmarked ones
        activity.getSearchView().setIconified(false);
        activity.getSearchView().setQuery("cell", true);
        // 'cell' matches Alpha by its answer and Gamma by its question. The empty question stays
        // hidden even though its answer matches.
        waitFor(() -> titles(activity).equals(List.of("Alpha", "Gamma cell")));
        shadowOf(activity).clickMenuItem(R.id.menu_bookmarks);
        // Beta is bookmarked but contains no 'cell', so only Gamma remains.
        waitFor(() -> titles(activity).equals(List.of("Gamma cell")));

        // back clears the filter, then the query
        activity.onBackPressed();
        waitFor(() -> titles(activity).equals(List.of("Alpha", "Gamma cell")));
        activity.onBackPressed();
        waitFor(() -> titles(activity).size() == 4);
        assertEquals("", activity.getComponent().getRouter().getQuestionSearchQuery());

        // the bookmark toggle is kept, a long press removes the question
        RecyclerView list = activity.findViewById(R.id.question_list);
        // Row 3 is Delta, the fourth insert, so its id is expected to be 4.
        list.getChildAt(3).findViewById(R.id.bookmark_button).performClick();
        waitFor(() -> inAppDatabase(activity, "list.db", db -> db.getQuestionDao().getById(4L).isBookmarked()));
        // Row 0 is Alpha, and its long-press menu removes it.
        list.getChildAt(0).findViewById(R.id.question_text).performLongClick();
        chooseFromMenu("Remove");
        waitFor(() -> titles(activity).equals(List.of("Beta", "Gamma cell", "Delta")));

        // an empty database shows the empty view
        inDatabase(activity, "empty.db", db -> db.getQuestionDao().getAllIds());
        // Back leaves the list, and the looper is idled before the next list is opened.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        activity.getComponent().createNavigator().openQuestionList("empty.db", 0);
        waitFor(() -> emptyView(activity) != null && emptyView(activity).getVisibility() == View.VISIBLE);
        assertTrue(titles(activity).isEmpty());
        assertFalse(activity.getComponent().getRouter().isQuestionBookmarkFilter());
    }
}
