/*
 * Hosts the question editor for one database. It reads a row index and a database name from its
 * arguments, loads an existing question when the index is positive, and treats index 0 as a new
 * entry. Editor callbacks arrive here and become database, dialog and media calls. Results come
 * back through the presenter and importer listeners, which are registered in onStart and removed
 * in onStop. Saving updates an existing row and goes back, or inserts a new one and clears the
 * fields for the next entry. Leaving is blocked while the editor holds unsaved changes.
 */
package questionedit;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import app.base.BaseActivityFragment;
import app.dialog.ConfirmDialogs;
import app.dialog.GridSizeDialog;
import items.ImageItem;
import logging.Log2;
import org.eu.thedoc.shelper.zenleren.models.question.Question;
import app.zenleren.presenters.DeletePresenter;
import app.zenleren.presenters.InsertPresenter;
import app.zenleren.presenters.QuestionPresenter;
import org.eu.thedoc.shelper.zenleren.R;
import app.sync.MediaFileLister;
import app.transfer.ImageImporter;

public class QuestionFragment extends BaseActivityFragment implements QuestionPresenter.QuestionListener,
    QuestionEditorBase.EditorListener, InsertPresenter.InsertListener, DeletePresenter.DeleteListener,
    ImageImporter.ImageListener, MediaFileLister.ImagesCallback, GridSizeDialog.GridSizeListener {
    private ConfirmDialogs dialogs;
    private QuestionEditorBase editor;

    /**
     * Missing arguments give 0, which the screen treats as a new question.
     */
    private long readCurrentIndex() {
        return getArguments() != null ? getArguments().getLong("current_index") : 0;
    }

    @Nullable
    private String readDatabaseName() {
        return getArguments() != null ? getArguments().getString("database_name") : null;
    }

    /**
     * currentIndex is unboxed by putLong, so it must not be null.
     */
    public static QuestionFragment newInstance(Long currentIndex, String databaseName) {
        Bundle bundle = new Bundle();
        bundle.putLong("current_index", currentIndex);
        bundle.putString("database_name", databaseName);
        QuestionFragment fragment = new QuestionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Nothing is stored unless both fields have text. An update returns to the previous screen; an
     * insert stays and clears the fields, which also resets the dirty flag.
     */
    private void saveQuestion() {
        if (!editor.isEmpty()) {
            Question question = editor.buildQuestion();
            if (readCurrentIndex() != 0) {
                Log2.d("Updating QA");
                getComponent().getDbManager()
                    .updateQuestion(readCurrentIndex(), readDatabaseName(), question.getQuestion(),
                        question.getAnswer());
                getComponent().createNavigator().goBack();
            } else {
                Log2.d("inserting QA");
                getComponent().getDbManager().insertQuestion(readDatabaseName(), question.getQuestion(), question.getAnswer());
                editor.clear();
            }
        } else showInfo("Enter some values");
    }

    @Override
    public void onImagesLoaded(ArrayList<ImageItem> imageItems) {
        Log2.d("Got %s images", imageItems.size());
        editor.attachImages(imageItems);
    }

    @Override
    public void onQuestionLoaded(Question question) {
        // A null result is ignored, leaving the fields as they are.
        if (question != null) {
            editor.setQuestion(question);
        }
    }

    @Override
    public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
        // 303: request code of the image picker
        if (requestCode == 303) {
            // The chosen image is imported for this database; onImageImported then inserts its
            // markdown.
            if (data != null) {
                Uri selectedImageURI = data.getData();
                getComponent().getMediaManager().getImageImporter().importImage(readDatabaseName(), selectedImageURI);
            } else {
                Log2.e("null data");
                showInfo("Empty image. Select again.");
            }
        }
    }

    @Override
    public void showInfo(String message) {
        super.showInfo(message);
    }

    /**
     * size[0] sets the cells per line and size[1] the number of lines under the separator. For
     * example, {2, 1} gives "\n|    |    |\n|----|----|\n|    |    |".
     */
    @Override
    public void onSizeSelected(int[] size) {
        int columns = size[0];
        int rows = size[1];
        StringBuilder buffer = new StringBuilder();
        buffer.append("\n");
        buffer.append("|    ");

        // Adds columns more bars after the leading cell, the last one without padding, which
        // closes the line; with 2 columns that gives "|    |    |".
        for (int i = 0; i < columns; i++) {
            if (i == columns - 1) buffer.append("|");
            else buffer.append("|    ");
        }
        // format keeps the leading newline, so each row appended below starts on its own line.
        String format = buffer.toString();
        buffer.append("\n");
        for (int i = 0; i < columns; i++) {
            buffer.append("|----");
        }
        buffer.append("|");
        for (int i = 0; i < rows; i++) {
            buffer.append(format);
        }
        editor.insertText(buffer.toString(), 0);
    }

    @Override
    public void onEditFinished() {
        super.navigateBack();
    }

    @Override
    public void onDeleted() {
        // clear() also resets the dirty flag, so the editor reports no unsaved changes as the
        // screen goes back.
        showInfo("Deleted");
        editor.clear();
        navigateBack();
    }

    @Override
    public void showTablePicker() {
        dialogs.showGridSizeDialog(getChildFragmentManager());
    }

    @Override
    public boolean allowsExit() {
        // Returning false keeps the screen open; the save dialog then either finishes editing,
        // which navigates back, or saves.
        if (editor.isDirty()) {
            Log2.d("blocking onBackPressedEvent");
            editor.confirmSave();
            return false;
        } else return true;
    }

    @Override
    public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_save_question, menu);
        // Deleting is offered only for an existing row, not for a new question.
        menu.findItem(R.id.action_delete_line).setVisible(readCurrentIndex() != 0);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                             Bundle savedInstanceState) {
        dialogs = getComponent().getDialogs();
        editor = new QuestionEditView(layoutInflater, viewGroup, getComponent().getNavigationHost(),
            getComponent().getContentsView(), dialogs);
        editor.showTitle(readDatabaseName());
        Log2.d("cursor ID %s", readCurrentIndex());
        // Loading happens only on a fresh start, not when the fragment is recreated from saved
        // state. A positive index needs a non-null database name, since isEmpty is called on it.
        if (savedInstanceState == null) {
            Log2.d("fresh start");
            if (readCurrentIndex() > 0 && !readDatabaseName().isEmpty()) {
                getComponent().getDbManager()
                    .getQuestionPresenter()
                    .load(getComponent().getDbManager().getDatabase(readDatabaseName()), readCurrentIndex());
            } else if (readCurrentIndex() < 0) {
                showInfo("Invalid ID " + (readCurrentIndex()));
                navigateBack();
            }
        }

        return editor.getView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        editor = null;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if ((itemId == R.id.action_add_line)) {
            saveQuestion();
        } else if (itemId == R.id.action_delete_line) {
            // Only the second option deletes, and only for an existing row; the result arrives
            // through onDeleted.
            dialogs.showConfirmDialog(
                getContext(),
                "Confirm",
                "Do you want to delete this question?",
                "Delete",
                "No",
                new ConfirmDialogs.ConfirmDialogListener() {
                    @Override
                    public void onFirstOption() {
                    }

                    @Override
                    public void onSecondOption() {
                        if (readCurrentIndex() != 0) {
                            Log2.d("deleting QA");
                            getComponent().getDbManager()
                                .getDeletePresenter()
                                .delete(getComponent().getDbManager().getDatabase(readDatabaseName()), readCurrentIndex());
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                }
            );
        } else if (itemId == R.id.action_undo) {
            editor.undo();
        } else if (itemId == R.id.action_redo) {
            editor.redo();
        } else {
            // Unhandled ids return false so other menu handlers can take them.
            return false;
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each registration here is undone in onStop, so callbacks arrive only while the fragment
        // is started.
        editor.addListener(this);
        getComponent().getDbManager().getQuestionPresenter().addListener(this);
        getComponent().getDbManager().getInsertPresenter().addListener(this);
        getComponent().getDbManager().getDeletePresenter().addListener(this);
        getComponent().getMediaManager().getImageImporter().addListener(this);
        getComponent().getMediaManager().getImageLister().addListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        editor.removeListener(this);
        getComponent().getDbManager().getInsertPresenter().removeListener(this);
        getComponent().getDbManager().getDeletePresenter().removeListener(this);
        getComponent().getDbManager().getQuestionPresenter().removeListener(this);
        getComponent().getMediaManager().getImageImporter().removeListener(this);
        getComponent().getMediaManager().getImageLister().removeListener(this);
    }

    @Override
    public void onSaveRequested() {
        saveQuestion();
    }

    @Override
    public void onImageImported(String path) {
        // The leading space keeps the image markdown apart from preceding text, so path "a.png"
        // gives " ![](a.png)".
        String src = " ![](" + path + ")";
        editor.insertText(src, 0);
    }

    @Override
    public void onToolbarAction(int actionID) {
        // Comes from the editor's attach popup: the add-image item opens the image picker, and any
        // other item asks the image lister to load images for this database, which return through
        // onImagesLoaded.
        if (actionID == R.id.action_add_image) {
            // 303: request code of the image picker
            resultDispatcher.pickImage(303);
        } else {
            getComponent().getMediaManager().getImageLister().loadImages(readDatabaseName(), false);
        }
    }

    @Override
    public void onInserted(long id) {
        // Only logged; an insert does not change this screen.
        Log2.d("inserted %s ID", id);
    }
}
