/*
 * Each show method builds one dialog and returns at once, and results arrive later through
 * callbacks wired to button clicks, cancel or dismiss. Dialogs built on a Context get their
 * listener as a parameter. Their lambdas capture the views made in the same call, so the views are
 * read only when a button is pressed. Fragment-based dialogs put their inputs into arguments and
 * go through AndroidUtils.showDialog under a fixed tag. The class holds no fields, so calls never
 * share state.
 */
package app.dialog;

import org.eu.thedoc.shelper.zenleren.R;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.FragmentManager;

import java.util.List;
import java.util.function.Consumer;

import app.files.AndroidUtils;
import app.files.StringUtils;
import app.files.UriFileNames;
import app.ui.base.BaseDialogFragment;
import items.ImageItem;
import org.eu.thedoc.shelper.zenleren.models.question.Question;
import ui.iconpicker.IconPickerDialog;

/**
 * The app's dialogs, one show method each. A dialog built on a Context reports to the listener it
 * is given; a dialog shown in a FragmentManager is a child dialog and reports to its parent
 * fragment (or the activity), which implements the dialog's listener.
 */
public class ConfirmDialogs {

    /**
     * Answers of a confirm dialog. Callers implement either onPositive/onNegative or
     * onSecondOption/onFirstOption: the positive button is the second option, the negative button
     * the first.
     */
    public interface ConfirmDialogListener {
        default void onPositive() {
            onSecondOption();
        }

        default void onNegative() {
            onFirstOption();
        }

        default void onFirstOption() {
        }

        default void onSecondOption() {
        }

        /**
         * This is the only method without a default, so every listener must handle it. The confirm
         * dialog calls it when closed by back or an outside touch, never after a button click.
         */
        void onCancel();
    }

    public interface TextInputListener {
        /**
         * data is the text the dialog started with.
         */
        void onTextEntered(String data, String text, String requesterId);
    }

    public interface SortDialogListener {
        void onPositive();

        void onNegative();

        /**
         * which is the index into the items array passed to showSortDialog.
         */
        void onItemSelected(int which);
    }

    public interface ImportDialogListener {
        /**
         * Called only for the Cancel button. A close by back or an outside touch skips it.
         */
        void onCanceled();

        /**
         * ext is the kind of file: "bin" (SQLite database), "json", "csv" or "zip". The columns
         * are 1-based; a bookmark column of -1 means none.
         */
        void onFileChosen(String dbName, Uri content, String ext, Integer questionColumn, Integer answerColumn, Integer bookmarkColumn);

        /**
         * The dismiss listener runs for every close, so this also follows onFileChosen and
         * onCanceled.
         */
        void onDismissed();
    }

    public interface LinkListener {
        /**
         * link holds the text and the address.
         */
        void onLinkEntered(String[] link);

        /**
         * Receives the whole current text of the link field after each change. Edits of the text
         * field are not reported here.
         */
        void onInputChanged(String newValue);
    }

    public void showConfirmDialog(Context context, String title, String message, String positive, String negative, ConfirmDialogListener listener) {
        new DialogBuilder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, (dialog, which) -> listener.onPositive())
                .setNegativeButton(negative, (dialog, which) -> listener.onNegative())
                .setOnCancelListener(dialog -> listener.onCancel())
                .show();
    }

    /**
     * The dialog reports to its parent, which implements TextInputListener.
     */
    public void showTextInput(FragmentManager manager, String title, String text, boolean singleLine, String requesterId) {
        // The tag names the dialog in the manager. No check is made for one already showing,
        // unlike showDialogOnce.
        AndroidUtils.showDialog(manager, TextInputDialog.newInstance(title, text, singleLine, requesterId), "text-input-dialog");
    }

    /**
     * The dialog reports to its parent, which implements IconPickerDialog.IconSelectListener.
     */
    public void showIconPicker(FragmentManager manager, String requestCode) {
        AndroidUtils.showDialog(manager, IconPickerDialog.newInstance(requestCode), "icon-picker-dialog");
    }

    /**
     * The dialog reports to its parent, which implements GridSizeDialog.GridSizeListener.
     */
    public void showGridSizeDialog(FragmentManager manager) {
        AndroidUtils.showDialog(manager, GridSizeDialog.newInstance(), "grid-size-dialog");
    }

    /**
     * A pick only reports the item; the positive button sorts ascending, the negative descending.
     */
    public void showSortDialog(Context context, String[] items, int selected, SortDialogListener listener) {
        // selected is the row checked at start. -1 checks none.
        new DialogBuilder(context)
                .setTitle("Sort by")
                .setSingleChoiceItems(items, selected, (dialog, which) -> listener.onItemSelected(which))
                .setPositiveButton("Ascending", (dialog, which) -> listener.onPositive())
                .setNegativeButton("Descending", (dialog, which) -> listener.onNegative())
                .show();
    }

    /**
     * Asks for the database name, the kind of file and, for csv and zip, the columns. The name and
     * kind start from the file's name.
     */
    public void showImportDialog(Context context, Uri content, ImportDialogListener listener) {
        // Inflated without a parent because the builder hosts the view through setView.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_import, null);
        EditText name = view.findViewById(R.id.import_name);
        RadioGroup kind = view.findViewById(R.id.import_kind);
        View columns = view.findViewById(R.id.import_columns);
        EditText questionColumn = view.findViewById(R.id.import_question_column);
        EditText answerColumn = view.findViewById(R.id.import_answer_column);
        EditText bookmarkColumn = view.findViewById(R.id.import_bookmark_column);

        String fileName = UriFileNames.getSafeFileName(context, content);
        // The name splits at the last dot. "Deck.v2.CSV" gives the name "Deck.v2" and the
        // extension "csv". A name without a dot keeps all of it as the name, with an empty
        // extension.
        int dot = fileName.lastIndexOf('.');
        String extension = dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase();
        name.setText(dot < 0 ? fileName : fileName.substring(0, dot));

        // Set before the initial check below, so that check can also show or hide the column
        // fields. Each button's tag is the ext string that onFileChosen reports.
        kind.setOnCheckedChangeListener((group, checkedId) -> {
            String ext = (String) group.findViewById(checkedId).getTag();
            columns.setVisibility(ext.equals("csv") || ext.equals("zip") ? View.VISIBLE : View.GONE);
        });
        // Checks the button whose tag equals the extension. When none matches, as for an unknown
        // extension, the bin button is checked instead.
        View chosen = kind.findViewWithTag(extension);
        ((RadioButton) (chosen != null ? chosen : kind.findViewWithTag("bin"))).setChecked(true);

        // Every field is read when Import is pressed. Blank or non-numeric column fields fall back
        // to 1, 2 and -1, so an empty bookmark field reports -1, meaning no bookmark column.
        new DialogBuilder(context)
                .setTitle("Import")
                .setView(view)
                .setPositiveButton("Import", (dialog, which) -> listener.onFileChosen(
                        name.getText().toString(),
                        content,
                        (String) kind.findViewById(kind.getCheckedRadioButtonId()).getTag(),
                        (int) StringUtils.toLong(questionColumn.getText().toString(), 1),
                        (int) StringUtils.toLong(answerColumn.getText().toString(), 2),
                        (int) StringUtils.toLong(bookmarkColumn.getText().toString(), -1)))
                .setNegativeButton("Cancel", (dialog, which) -> listener.onCanceled())
                .setOnDismissListener(dialog -> listener.onDismissed())
                .show();
    }

    /**
     * Reports whether databases that already exist are to be overwritten.
     */
    public void showRestoreConfirm(Context context, Consumer<Boolean> overwrite) {
        // Only the two buttons report. Closing by back or an outside touch leaves the consumer
        // uncalled.
        new DialogBuilder(context)
                .setTitle("Restore")
                .setMessage("Overwrite databases that already exist?")
                .setPositiveButton("Overwrite", (dialog, which) -> overwrite.accept(true))
                .setNegativeButton("Keep", (dialog, which) -> overwrite.accept(false))
                .show();
    }

    public void showLinkDialog(Context context, LinkListener listener) {
        // Two single-line fields stacked top to bottom, text above link. The same order is used in
        // the array passed to onLinkEntered.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        AppCompatEditText text = new AppCompatEditText(context);
        text.setHint("Text");
        text.setSingleLine();
        AppCompatEditText link = new AppCompatEditText(context);
        link.setHint("Link");
        link.setSingleLine();
        link.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                listener.onInputChanged(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        layout.addView(text);
        layout.addView(link);

        // Cancel has no handler: it only closes the dialog and nothing is reported.
        new DialogBuilder(context)
                .setTitle("Insert link")
                .setView(layout)
                .setPositiveButton("Insert", (dialog, which) -> listener.onLinkEntered(
                        new String[]{text.getText().toString(), link.getText().toString()}))
                .setNegativeButton("Cancel", null)
                .show();
    }

    public void showImagePicker(Context context, List<ImageItem> images, Consumer<ImageItem> listener) {
        // names[i] labels images.get(i), so the clicked index maps straight back to its item. An
        // empty list shows only the title and Cancel.
        String[] names = new String[images.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = images.get(i).getFileName();
        }
        new DialogBuilder(context)
                .setTitle("Select image")
                .setItems(names, (dialog, which) -> listener.accept(images.get(which)))
                .setNegativeButton("Cancel", null)
                .show();
    }

    public void showQuestion(Context context, Question question) {
        // The question text becomes the title and the answer the message. OK only closes the
        // dialog.
        new DialogBuilder(context)
                .setTitle(question.getQuestion())
                .setMessage(question.getAnswer())
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * A one-field text dialog; the entered text goes to the parent's onTextEntered with the
     * requester id it was shown with.
     */
    public static class TextInputDialog extends BaseDialogFragment<TextInputListener> {

        /**
         * Inputs go into the arguments bundle, not into fields, so they are still there when the
         * framework recreates the fragment, for example on rotation.
         */
        static TextInputDialog newInstance(String title, String text, boolean singleLine, String requesterId) {
            TextInputDialog dialog = new TextInputDialog();
            Bundle args = new Bundle();
            args.putString("args-title", title);
            args.putString("args-text", text);
            args.putBoolean("args-single-line", singleLine);
            args.putString("args-req-code", requesterId);
            dialog.setArguments(args);
            return dialog;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            Bundle args = requireArguments();
            AppCompatEditText editText = new AppCompatEditText(requireContext());
            // args-text fills the field and is also sent back unchanged as data, so the listener
            // gets both the starting text and the edited text.
            editText.setText(args.getString("args-text"));
            editText.setSingleLine(args.getBoolean("args-single-line"));

            // The dialog is created, not shown, because the fragment shows the Dialog that
            // onCreateDialog returns.
            return new DialogBuilder(requireContext())
                    .setTitle(args.getString("args-title"))
                    .setView(editText)
                    .setPositiveButton("OK", (dialog, which) -> listener.onTextEntered(
                            args.getString("args-text"),
                            editText.getText().toString(),
                            args.getString("args-req-code")))
                    .setNegativeButton("Cancel", null)
                    .create();
        }
    }

    /**
     * The release notes of this version.
     */
    public void showChangelog(Context context) {
        // setMessage takes the string resource id here and loads the text from resources.
        new DialogBuilder(context)
                .setTitle("Release notes")
                .setMessage(R.string.release_notes)
                .setPositiveButton("OK", null)
                .show();
    }
}
