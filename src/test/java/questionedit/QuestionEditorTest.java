/*
 * Drives the question editor inside a running MainActivity under Robolectric. It checks saving,
 * updating and deleting and the journal that records them, undo and redo, the format toolbar, the
 * link and table dialogs, image insertion, and the save-or-discard prompt on back. Each test opens
 * the editor through the app's navigator with a question id (0 for a new question) and a database
 * name, then acts on views found by id and on toolbar menu items. The main looper is idled after
 * each action so posted work runs before the asserts. Stored rows are read through the app's own
 * database client off the main thread, and waitFor polls until background saves appear.
 */
package questionedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import io.noties.markwon.core.spans.StrongEmphasisSpan;

import org.eu.thedoc.shelper.zenleren.R;
import org.eu.thedoc.shelper.zenleren.models.question.Question;
import org.eu.thedoc.shelper.zenleren.screens.MainActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import testing.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class QuestionEditorTest extends AppTestSupport {

    /**
     * A new activity for each test, set by openApp before the test runs.
     */
    private MainActivity activity;

    @Before
    public void openApp() {
        // launch records the controller, so the shared @After teardown destroys this activity.
        activity = launch().get();
    }

    // J7: add (both fields required), update and delete through the editor; the journal of that
    // database then lists the three changes newest first, with their times.
    @Test
    public void editorSavesUpdatesDeletesAndJournalListsThem() throws Exception {
        // Id 0 opens an empty editor for a new question, so the delete item is expected to be
        // hidden.
        openEditor(0L, "edit.db");
        assertFalse(toolbarMenu(activity).findItem(R.id.action_delete_line).isVisible());
        question().setText("What is 2+2?");
        // With only the question filled, add is refused with a toast and nothing is stored.
        menu(R.id.action_add_line);
        assertEquals("Enter some values", latestToast());
        answer().setText("4");
        menu(R.id.action_add_line);
        // The insert runs off the main thread, so the test polls until exactly one id exists.
        waitFor(() -> inAppDatabase(activity, "edit.db", db -> db.getQuestionDao().getAllIds().size()) == 1);
        // After an insert the question field is cleared, which shows the editor stays open for the
        // next question.
        assertEquals("", question().getText().toString());
        long id = inAppDatabase(activity, "edit.db", db -> db.getQuestionDao().getAllIds().get(0));
        // Both fields are empty now, so back closes the editor without the unsaved-edits prompt.
        activity.onBackPressed();
        waitFor(() -> editor() == null);

        // Opening with the stored id loads the question asynchronously, hence the wait on its text
        // before the answer and title are checked.
        openEditor(id, "edit.db");
        waitFor(() -> question().getText().toString().equals("What is 2+2?"));
        assertEquals("4", answer().getText().toString());
        assertEquals("edit.db", activity.getSupportActionBar().getTitle().toString());
        answer().setText("Four");
        // For an existing id the same add item updates the row and closes the editor, unlike the
        // new-question case above.
        menu(R.id.action_add_line);
        waitFor(() -> editor() == null);
        waitFor(() -> "Four".equals(inAppDatabase(activity, "edit.db", db -> db.getQuestionDao().getById(id).getAnswer())));

        openEditor(id, "edit.db");
        waitFor(() -> answer().getText().toString().equals("Four"));
        assertTrue(toolbarMenu(activity).findItem(R.id.action_delete_line).isVisible());
        menu(R.id.action_delete_line);
        // "No" dismisses the confirmation, and the row must still exist.
        click(dialog(), "No");
        assertNotNull(inAppDatabase(activity, "edit.db", db -> db.getQuestionDao().getById(id)));
        menu(R.id.action_delete_line);
        click(dialog(), "Delete");
        waitFor(() -> editor() == null);
        assertEquals("Deleted", latestToast());
        assertNull(inAppDatabase(activity, "edit.db", db -> db.getQuestionDao().getById(id)));

        // The journal is expected to list three rows newest first: delete, update, insert, each
        // with a non-empty date.
        activity.getComponent().createNavigator().openJournal("edit.db");
        waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.changelogList);
            return list != null && list.getAdapter().getItemCount() == 3;
        });
        RecyclerView list = activity.findViewById(R.id.changelogList);
        String[] actions = {"delete", "update", "insert"};
        for (int i = 0; i < 3; i++) {
            // itemAt lays the list out tall enough that all three rows have view holders.
            View row = itemAt(list, i);
            assertEquals(actions[i], text(row, R.id.typeText));
            assertFalse(text(row, R.id.dateText).isEmpty());
        }
        // The delete row's detail shows the answer that was removed ("Four"). The update row shows
        // the old answer "4", with its new-value view visible.
        assertEquals("Four", text(itemAt(list, 0), R.id.detailText));
        assertEquals("4", text(itemAt(list, 1), R.id.detailText));
        assertEquals(View.VISIBLE, itemAt(list, 1).findViewById(R.id.newValueText).getVisibility());
    }

    // Undo walks back through the edits and redo forward again, to the text being edited.
    @Test
    public void undoAndRedoWalkTheEditsBothWays() throws Exception {
        // Each setText below counts as one undo step. The history runs ("",""), ("a",""),
        // ("a","x"), ("ab","x").
        openEditor(0L, "rules.db");
        question().setText("a");
        answer().setText("x");
        question().setText("ab");
        // Undo three times reaches the empty start, and a fourth undo there leaves it unchanged.
        String[][] back = {{"a", "x"}, {"a", ""}, {"", ""}, {"", ""}};
        for (String[] state : back) {
            menu(R.id.action_undo);
            assertEquals(state[0], question().getText().toString());
            assertEquals(state[1], answer().getText().toString());
        }
        // Redo retraces the same states, and a redo past the last edit is a no-op.
        String[][] forward = {{"a", ""}, {"a", "x"}, {"ab", "x"}, {"ab", "x"}};
        for (String[] state : forward) {
            menu(R.id.action_redo);
            assertEquals(state[0], question().getText().toString());
            assertEquals(state[1], answer().getText().toString());
        }
        // an edit after an undo is kept: undo leaves it for the text before it, redo returns
        menu(R.id.action_undo);
        // After one undo the state is ("a","x"). The new edit "ac" becomes the next step, so undo
        // returns "a" and redo returns "ac".
        question().setText("ac");
        menu(R.id.action_undo);
        assertEquals("a", question().getText().toString());
        menu(R.id.action_redo);
        assertEquals("ac", question().getText().toString());
    }

    // Each format button wraps the selection, or inserts its pair at the cursor and leaves the
    // cursor between; newline inserts at the cursor; the text is highlighted as markdown.
    @Test
    public void toolbarFormatsWrapSelectionOrInsertAtCursor() throws Exception {
        openEditor(0L, "rules.db");
        // Each row holds the tool's content description, the opening marker and the closing
        // marker.
        String[][] formats = {{"Bold", "**", "**"}, {"Italic", "*", "*"}, {"Underline", "<u>", "</u>"},
                {"Strikethrough", "~~", "~~"}, {"Subscript", "<sub>", "</sub>"},
                {"Superscript", "<sup>", "</sup>"}};
        EditText answer = answer();
        // The tools act on the focused field; the link test shows the toast given when neither
        // field has focus.
        answer.requestFocus();
        for (String[] format : formats) {
            answer.setText("a word b");
            // Selection 2..6 covers "word", so Bold gives "a **word** b".
            answer.setSelection(2, 6);
            tool(format[0]).performClick();
            assertEquals(format[0], "a " + format[1] + "word" + format[2] + " b", answer.getText().toString());

            answer.setText("ab");
            // A bare cursor at 1 in "ab" gives "a****b" for Bold. The cursor lands at 1 + 2 = 3,
            // between the markers.
            answer.setSelection(1);
            tool(format[0]).performClick();
            assertEquals(format[0], "a" + format[1] + format[2] + "b", answer.getText().toString());
            assertEquals(1 + format[1].length(), answer.getSelectionStart());
        }
        answer.setText("ab");
        answer.setSelection(1);
        tool("Newline").performClick();
        assertEquals("a<br>b", answer.getText().toString());
        // the markdown is highlighted as it is typed
        answer.setText("a **word** b");
        // Highlighting is applied asynchronously, so the test waits until one StrongEmphasisSpan
        // covers "**word**".
        waitFor(() -> answer.getText().getSpans(0, answer.length(), StrongEmphasisSpan.class).length == 1);
    }

    // The link dialog inserts [text](url); the table dialog (a number keyboard) a table of the
    // chosen columns and rows.
    @Test
    public void linkAndTableDialogsInsertTheirMarkdown() throws Exception {
        openEditor(0L, "rules.db");
        tool("Link").performClick();
        assertEquals("Please focus question or answer", latestToast());
        question().requestFocus();
        tool("Link").performClick();
        // The dialog's first EditText is the link text and the second is the URL, in layout order.
        List<EditText> inputs = findAll(dialog().getWindow().getDecorView(), EditText.class);
        inputs.get(0).setText("Docs");
        inputs.get(1).setText("https://example.org");
        click(dialog(), "Insert");
        assertEquals("[Docs](https://example.org)", question().getText().toString());

        question().setText("");
        tool("Table").performClick();
        List<EditText> size = findAll(dialog().getWindow().getDecorView(), EditText.class);
        // Masking with TYPE_MASK_CLASS isolates the input class, so flags such as signed or
        // decimal don't affect the check.
        assertEquals(InputType.TYPE_CLASS_NUMBER, size.get(0).getInputType() & InputType.TYPE_MASK_CLASS);
        assertEquals(InputType.TYPE_CLASS_NUMBER, size.get(1).getInputType() & InputType.TYPE_MASK_CLASS);
        // Columns are 2 and rows are 1. The result is a leading newline, a header row of two
        // four-space cells, the separator, and one body row.
        size.get(0).setText("2");
        size.get(1).setText("1");
        click(dialog(), "Submit");
        assertEquals("\n|    |    |\n|----|----|\n|    |    |", question().getText().toString());
    }

    // A picked image is copied into files/Media/<db> and inserted; the existing images are
    // offered and inserted by name.
    @Test
    public void pickedAndExistingImagesAreInserted() throws Exception {
        // A three-byte file in the cache dir is what PickedImageProvider serves for "photo.png".
        File picked = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(new byte[]{1, 2, 3});
        }
        // Registers the provider under the authority used in the result URI below.
        Robolectric.setupContentProvider(PickedImageProvider.class, "questionedit.picked");
        openEditor(0L, "pics.db");
        answer().requestFocus();
        attachMenu("New image");
        // The image item starts a picker for a result. The test answers it directly with the
        // provider's content URI.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(303, pick.requestCode);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://questionedit.picked/photo.png")));
        // The name comes from the provider's display-name column, prefixed "IMG_". The insertion
        // starts with a space.
        waitFor(() -> answer().getText().toString().equals(" ![](IMG_photo.png)"));
        // A length of 3 shows the bytes were copied into the database's media folder.
        assertEquals(3, new File(activity.getFilesDir(), "Media/pics.db/IMG_photo.png").length());

        answer().setText("");
        attachMenu("Existing image");
        // The existing-images list is loaded asynchronously, so the test waits until the latest
        // dialog has its list view.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && dialog().getListView() != null);
        ListView images = dialog().getListView();
        // The only file in the folder is the one copied above, so it is item 0.
        assertEquals("IMG_photo.png", images.getAdapter().getItem(0));
        images.performItemClick(null, 0, 0);
        assertEquals(" ![](IMG_photo.png)", answer().getText().toString());
    }

    // Back with unsaved edits asks; Discard leaves the question as it was, Save stores the edit.
    @Test
    public void backWithUnsavedEditsAsksSaveOrDiscard() throws Exception {
        // The question is inserted through the app's own client, so the editor later reads the
        // same database.
        long id = inAppDatabase(activity, "prompt.db", db -> db.getQuestionDao().insert(new Question("Q", "A")));
        openEditor(id, "prompt.db");
        waitFor(() -> question().getText().toString().equals("Q"));
        answer().setText("changed");
        activity.onBackPressed();
        // Idling lets the prompt appear. The editor must still be open while it is showing.
        ShadowLooper.idleMainLooper();
        assertNotNull(editor());
        click(dialog(), "Discard");
        waitFor(() -> editor() == null);
        // Discard leaves the stored answer "A" untouched.
        assertEquals("A", inAppDatabase(activity, "prompt.db", db -> db.getQuestionDao().getById(id).getAnswer()));

        openEditor(id, "prompt.db");
        waitFor(() -> question().getText().toString().equals("Q"));
        answer().setText("kept");
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        click(dialog(), "Save");
        waitFor(() -> editor() == null);
        // Save writes in the background, so the stored answer is polled until it reads "kept".
        waitFor(() -> "kept".equals(inAppDatabase(activity, "prompt.db", db -> db.getQuestionDao().getById(id).getAnswer())));
    }

    /** Serves the cache file of the same name as a picked image. */
    public static class PickedImageProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Opens the cache file read-only. FileNotFoundException is thrown if it is absent.
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private void openEditor(long id, String db) throws Exception {
        // The fragment is opened under the tag "question-edit-fragment"; the helper waits until it
        // is found and resumed.
        activity.getComponent().createNavigator().openQuestionEdit(id, db);
        waitForFragment(activity, "question-edit-fragment");
    }

    private Fragment editor() {
        return fragment(activity, "question-edit-fragment");
    }

    private EditText question() {
        return activity.findViewById(R.id.questionEdit);
    }

    private EditText answer() {
        return activity.findViewById(R.id.answerEdit);
    }

    private View tool(String label) {
        // Tools are matched by content description, not by id. The first match wins, and
        // AssertionError is thrown when none matches.
        LinearLayout tools = activity.findViewById(R.id.toolContent);
        for (int i = 0; i < tools.getChildCount(); i++) {
            if (label.contentEquals(tools.getChildAt(i).getContentDescription())) return tools.getChildAt(i);
        }
        throw new AssertionError("no tool " + label);
    }

    private void menu(int id) {
        // Idling after the click lets handlers that post work, such as dialogs and toasts, finish
        // before the caller asserts.
        shadowOf(activity).clickMenuItem(id);
        ShadowLooper.idleMainLooper();
    }

    private void attachMenu(String title) {
        // The Image tool opens a popup menu, and the item is then chosen by its title.
        tool("Image").performClick();
        chooseFromMenu(title);
    }
}
