package app.questions;

import study.StudyScreenTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static study.StudyScreenTest.waitFor;
import static study.StudyScreenTest.withDatabase;

import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.eu.thedoc.shelper.zenleren.R;
import org.eu.thedoc.shelper.zenleren.models.question.Question;
import org.eu.thedoc.shelper.zenleren.screens.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class QuestionListScreenTest {

    static List<String> titles(MainActivity activity) {
        List<String> titles = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.question_list);
        if (list == null) return titles;
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.question_text)).getText().toString());
        }
        return titles;
    }

    /** The list screen's own empty view; the host activity has one of the same id. */
    static View emptyView(MainActivity activity) {
        androidx.fragment.app.Fragment list = activity.getSupportFragmentManager().findFragmentByTag("question-list-fragment");
        return list == null || list.getView() == null ? null : list.getView().findViewById(R.id.empty_view);
    }

    static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    /** Picks the item of that title in the popup menu on screen. */
    static void choose(MainActivity activity, String title) {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        for (View root : windows.getViews()) {
            ListView list = findList(root);
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                if (title.contentEquals(((MenuItem) list.getAdapter().getItem(i)).getTitle())) {
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                    return;
                }
            }
        }
        throw new AssertionError("no popup item " + title);
    }

    @Test
    public void listSearchesFiltersBookmarksDeletesAndShowsItsEmptyView() {
        MainActivity activity = StudyScreenTest.start();
        withDatabase(activity, "list.db", db -> {
            db.getQuestionDao().insert(new Question("# Alpha", "cell wall"));
            Question beta = new Question("Beta", "the nucleus");
            beta.setBookmarked(true);
            db.getQuestionDao().insert(beta);
            Question gamma = new Question("Gamma cell", "x");
            gamma.setBookmarked(true);
            db.getQuestionDao().insert(gamma);
            db.getQuestionDao().insert(new Question("Delta", "y"));
            db.getQuestionDao().insert(new Question("", "an incomplete cell"));
        });
        activity.getComponent().createLoader().openQuestionList("list.db", 0);
        waitFor(() -> titles(activity).size() == 4);
        assertEquals(List.of("Alpha", "Beta", "Gamma cell", "Delta"), titles(activity));
        assertEquals(View.GONE, emptyView(activity).getVisibility());

        // search in question and answer text, then only the bookmarked ones
        activity.getSearchView().setIconified(false);
        activity.getSearchView().setQuery("cell", true);
        waitFor(() -> titles(activity).equals(List.of("Alpha", "Gamma cell")));
        shadowOf(activity).clickMenuItem(R.id.menu_bookmarks);
        waitFor(() -> titles(activity).equals(List.of("Gamma cell")));

        // back clears the filter, then the query
        activity.onBackPressed();
        waitFor(() -> titles(activity).equals(List.of("Alpha", "Gamma cell")));
        activity.onBackPressed();
        waitFor(() -> titles(activity).size() == 4);
        assertEquals("", activity.getComponent().getRouter().getQuestionSearchQuery());

        // the bookmark toggle is kept, a long press removes the question
        RecyclerView list = activity.findViewById(R.id.question_list);
        list.getChildAt(3).findViewById(R.id.bookmark_button).performClick();
        boolean[] stored = new boolean[1];
        waitFor(() -> {
            withDatabase(activity, "list.db", db -> stored[0] = db.getQuestionDao().getById(4L).isBookmarked());
            return stored[0];
        });
        list.getChildAt(0).findViewById(R.id.question_text).performLongClick();
        choose(activity, "Remove");
        waitFor(() -> titles(activity).equals(List.of("Beta", "Gamma cell", "Delta")));

        // an empty database shows the empty view
        withDatabase(activity, "empty.db", db -> db.getQuestionDao().getAllIds());
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        activity.getComponent().createLoader().openQuestionList("empty.db", 0);
        waitFor(() -> emptyView(activity) != null && emptyView(activity).getVisibility() == View.VISIBLE);
        assertTrue(titles(activity).isEmpty());
        assertFalse(activity.getComponent().getRouter().isQuestionSortAscending());
    }
}
