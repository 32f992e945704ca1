/*
 * Robolectric tests that drive the database launcher through its real views: the add button and
 * name dialog, each card's menu, the sort dialog and the search field. Each test starts
 * MainActivity through AppTestSupport and acts on the screen. It then polls with waitFor until the
 * list or the files on disk catch up, because the work finishes after the click returns. MyDB is
 * always present, so helpers drop it where only the added databases matter.
 */
package app.databases.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import org.eu.thedoc.shelper.zenleren.R;
import org.eu.thedoc.shelper.zenleren.screens.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import sg.DatabaseModel;
import testing.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class DatabaseListScreenTest extends AppTestSupport {

    @Test
    public void addRenameBookmarkDeleteAndOpenDatabasesFromTheLauncher() {
        MainActivity activity = start();
        // Each database is a file under DB in the app's files folder, so renames and deletes are
        // checked there as well as in the list.
        File dbDir = new File(activity.getFilesDir(), "DB");

        activity.findViewById(R.id.add_database_fab).performClick();
        enterText("Bio");
        waitFor(() -> names(activity).contains("Bio"));

        chooseFromCardMenu(activity, "Bio", "Rename");
        enterText("Chem");
        waitFor(() -> names(activity).contains("Chem") && !names(activity).contains("Bio"));
        assertTrue(new File(dbDir, "Chem").exists());

        chooseFromCardMenu(activity, "Chem", "Bookmark");
        // A bookmarked database moves to the top of the list, so the check waits for both the flag
        // and first place.
        waitFor(() -> meta(activity, "Chem").getBookmark() && names(activity).get(0).equals("Chem"));

        chooseFromCardMenu(activity, "Chem", "Delete");
        click(dialog(), "Delete");
        waitForToast("Deleted database: Chem");
        waitFor(() -> !names(activity).contains("Chem"));
        assertFalse(new File(dbDir, "Chem").exists());

        card(activity, "MyDB").performClick();
        waitFor(() -> fragment(activity, "question-fragment") != null);
    }

    @Test
    public void myDbCannotBeRenamedOrDeletedAndAnEmptyNameIsRefused() {
        MainActivity activity = start();

        List<String> items = openCardMenu(activity, "MyDB");
        assertFalse(items.contains("Rename"));
        assertFalse(items.contains("Delete"));
        assertTrue(items.contains("Bookmark"));

        activity.findViewById(R.id.add_database_fab).performClick();
        // An empty name is turned away with the same toast as a duplicate name.
        enterText("");
        waitForToast("Database already exists");
    }

    /**
     * Three databases whose names, modification times and row counts each sort differently.
     */
    private static void addDatabases(MainActivity activity) throws Exception {
        // Creates each file on disk and a matching meta row. Index i in the three arrays describes
        // one database, and the assertion fails if createNewFile finds the file already there.
        ArrayList<DatabaseModel> models = new ArrayList<>();
        String[] names = {"beta", "Alpha", "Gamma"};
        int[] rows = {1, 100000, 2};
        long[] modified = {1_200_000_000_000L, 1_100_000_000_000L, 1_000_000_000_000L};
        for (int i = 0; i < names.length; i++) {
            File file = new File(activity.getFilesDir(), "DB/" + names[i]);
            assertTrue(file.createNewFile() && file.setLastModified(modified[i]));
            DatabaseModel model = new DatabaseModel();
            model.setName(names[i]);
            model.setRows(rows[i]);
            // The time is read back from the file, so the stored row holds exactly what the file
            // system reports.
            model.setLastModified(file.lastModified());
            models.add(model);
        }
        offMain(() -> {
            activity.getComponent().getDbManager().getMetaDatabase().getMetaDao().insertAll(models);
            return null;
        });
    }

    private static List<String> listed(MainActivity activity) {
        return names(activity).stream().filter(name -> !name.equals("MyDB")).collect(Collectors.toList());
    }

    /**
     * Opens the sort dialog from the menu, clicks the option whose label equals key and presses
     * the direction button. It then waits until the list without MyDB matches expected exactly, in
     * order.
     */
    private static void sortBy(MainActivity activity, String key, String direction, String... expected) {
        shadowOf(activity).clickMenuItem(R.id.action_sort);
        AlertDialog sort = dialog();
        ListView options = sort.getListView();
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            if (key.equals(options.getAdapter().getItem(i).toString())) {
                options.performItemClick(options.getAdapter().getView(i, null, options), i, i);
            }
        }
        click(sort, direction);
        waitFor(() -> listed(activity).equals(Arrays.asList(expected)));
    }

    @Test
    public void sortsByEachKeyBothWaysAndKeepsTheSortAfterARestart() throws Exception {
        ActivityController<MainActivity> first = launch();
        MainActivity activity = first.get();
        waitFor(() -> names(activity).contains("MyDB"));
        addDatabases(activity);

        // Names sort without regard to case, so 'beta' falls between 'Alpha' and 'Gamma'. Times
        // run Gamma, Alpha, beta from oldest, and rows run beta (1), Gamma (2), Alpha (100000).
        sortBy(activity, "Name", "Ascending", "Alpha", "beta", "Gamma");
        sortBy(activity, "Name", "Descending", "Gamma", "beta", "Alpha");
        sortBy(activity, "Last Modified", "Ascending", "Gamma", "Alpha", "beta");
        sortBy(activity, "Last Modified", "Descending", "beta", "Alpha", "Gamma");
        sortBy(activity, "Rows", "Ascending", "beta", "Gamma", "Alpha");
        sortBy(activity, "Rows", "Descending", "Alpha", "Gamma", "beta");

        first.pause().stop().destroy();
        MainActivity again = launch().get();
        // After a restart the list is still in the last order chosen, rows descending.
        waitFor(() -> listed(again).equals(Arrays.asList("Alpha", "Gamma", "beta")));
    }

    @Test
    public void searchFiltersByNameUntilTheQueryIsCleared() throws Exception {
        MainActivity activity = start();
        addDatabases(activity);
        waitFor(() -> listed(activity).size() == 3);

        SearchView search = activity.findViewById(R.id.search_view);
        search.setIconified(false);
        // 'AM' matches only Gamma, which shows the match ignores case. The next line shows MyDB is
        // filtered out as well.
        search.setQuery("AM", false);
        waitFor(() -> listed(activity).equals(Arrays.asList("Gamma")));
        assertEquals(Arrays.asList("Gamma"), names(activity));

        search.setQuery("", false);
        // Four rows: the three added databases plus MyDB.
        waitFor(() -> names(activity).size() == 4);
    }
}
