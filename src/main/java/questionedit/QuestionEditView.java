/*
 * Builds the question and answer editing screen: two markdown-rendered text fields, a row of
 * formatting buttons, and an undo/redo history. Toolbar clicks go through onClick, which picks the
 * focused field and either wraps its selection in tags or inserts text at its cursor. The link,
 * image and table buttons open dialogs or ask listeners, and their results come back through
 * insertText. Each field's watcher snapshots both fields into changelog before a change and sets
 * the dirty flag after it. setQuestion detaches these watchers, so loading a question or stepping
 * through undo and redo neither records history nor marks the text dirty.
 */
package questionedit;

import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.TooltipCompat;

import io.noties.markwon.editor.MarkwonEditor;
import io.noties.markwon.editor.MarkwonEditorTextWatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.dialog.ConfirmDialogs;
import changelog.ChangelogDataSource;
import items.FormatType;
import items.ImageItem;
import logging.Log2;
import markdown.util.MarkdownConstants;
import org.eu.thedoc.shelper.zenleren.models.question.Question;
import org.eu.thedoc.shelper.zenleren.utils.FileUtils;
import app.reader.ContentsView;
import org.eu.thedoc.shelper.zenleren.R;

class QuestionEditView extends QuestionEditorBase implements View.OnClickListener {
    private final ConfirmDialogs dialogs;
    private final ChangelogDataSource host;
    private final HorizontalScrollView scrollView;
    private final LinearLayout toolbar;
    private EditText answerEdit;
    private TextWatcher answerWatcher;
    /**
     * Index into changelog of the text shown. changelog.size() means the text being edited, which
     * is not stored yet: recordChange moves the position there, and the first undo stores it.
     */
    private int changelogPos = 0;
    /**
     * Snapshots taken by recordChange, oldest first; entries are only ever appended, and clear()
     * leaves them in place.
     */
    private List<Question> changelog;
    /**
     * Set by either watcher after each attached edit and read through isDirty; clear() and both
     * confirm choices reset it.
     */
    private boolean dirty = false;
    private boolean editing = false;

    private EditText questionEdit;
    private TextWatcher questionWatcher;

    public QuestionEditView(
        LayoutInflater layoutInflater,
        @Nullable ViewGroup viewGroup,
        ChangelogDataSource host,
        ContentsView contentsView,
        ConfirmDialogs dialogs
    ) {
        setView(layoutInflater.inflate(R.layout.fragment_question_edit, viewGroup, false));
        this.host = host;
        this.dialogs = dialogs;
        changelog = new ArrayList<>();

        questionEdit = findView(R.id.questionEdit);
        answerEdit = findView(R.id.answerEdit);
        scrollView = findView(R.id.toolScroll);
        toolbar = findView(R.id.toolContent);

        // Buttons appear in formatTypes order; each one's description becomes the key that onClick
        // switches on.
        for (FormatType item : MarkdownConstants.formatTypes) {
            AppCompatImageButton btn = createToolButton(item);
            toolbar.addView(btn);
        }

        MarkwonEditor editor = contentsView.getEditor();

        // Both fields share the editor, which renders one text at a time.
        ExecutorService renderExecutor = Executors.newSingleThreadExecutor();
        questionEdit.addTextChangedListener(MarkwonEditorTextWatcher.withPreRender(editor, renderExecutor, questionEdit));
        answerEdit.addTextChangedListener(MarkwonEditorTextWatcher.withPreRender(editor, renderExecutor, answerEdit));

        // Records the pre-edit snapshot of both fields before each change and marks the editor
        // dirty after it; setQuestion detaches it while applying text.
        questionWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(
                java.lang.CharSequence s, int start, int count, int after
            ) {
                recordChange();
            }

            @Override
            public void onTextChanged(java.lang.CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
                Log2.d("question edit text dirty > true");
                dirty = true;
            }
        };
        questionEdit.addTextChangedListener(questionWatcher);

        // Same two steps as questionWatcher, so edits in either field share one history.
        answerWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(
                java.lang.CharSequence s, int start, int count, int after
            ) {
                recordChange();
            }

            @Override
            public void onTextChanged(java.lang.CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
                Log2.d("answer edit text dirty > true");
                dirty = true;

            }
        };

        answerEdit.addTextChangedListener(answerWatcher);
    }

    /**
     * Stores both fields as they are before the pending edit. Any new edit, including one after an
     * undo, moves the position past the newest entry. Older entries are kept.
     */
    private void recordChange() {

        Question question = new Question(
            questionEdit.getText().toString(),
            answerEdit.getText().toString()
        );
        Log2.d("adding to changelog %s", question.getQuestion());
        changelog.add(question);
        changelogPos = changelog.size();
    }

    /**
     * True when either field has focus and an editable; guards the link, image and table actions.
     */
    private boolean hasFocusedField() {
        return isEditable(this.questionEdit) || isEditable(this.answerEdit);
    }

    /**
     * Builds one toolbar button with 12dp padding on every side and this view as its click
     * handler.
     */
    private AppCompatImageButton createToolButton(FormatType item) {
        AppCompatImageButton btn = new AppCompatImageButton(getContext2());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        );
        btn.setLayoutParams(params);

        btn.setPadding(FileUtils.dpToPx(getContext2(), 12),
            FileUtils.dpToPx(getContext2(), 12),
            FileUtils.dpToPx(getContext2(), 12),
            FileUtils.dpToPx(getContext2(), 12)
        );
        btn.setClickable(true);
        btn.setFocusable(true);
        btn.setOnClickListener(this);

        // Resolving the theme attribute gives the theme's touch-feedback background for the
        // button.
        TypedValue value = new TypedValue();
        getContext2()
            .getTheme()
            .resolveAttribute(android.R.attr.selectableItemBackground, value, true);
        btn.setBackgroundResource(value.resourceId);
        // The description is both the tooltip and the text onClick matches, so it must equal one
        // of the case labels there to do anything.
        btn.setContentDescription(item.getDescription());
        TooltipCompat.setTooltipText(btn, btn.getContentDescription());
        btn.setImageResource(item.getIconResId());
        return btn;
    }

    private void insertAroundFocus(EditText editText, String openTag, String closeTag) {
        if (editText.hasFocus()) {
            insertWithSuffix(editText, openTag, closeTag);
        } else notifyInfo("Please focus text");
    }

    private void wrapSelectedText(EditText editText, String openTag, String closeTag) {
        if (hasSelection(editText)) wrapSelectionWithTags(editText, openTag, closeTag);
        else notifyInfo("Please select text");
    }

    /**
     * Replaces the offset characters just before the cursor with markdown and leaves the cursor
     * right after it. For example, with "ab" and the cursor at 2, offset 1 and markdown "X" give
     * "aX" and cursor 2 (2 + 1 - 1). offset must not exceed the cursor position, or substring
     * throws.
     */
    private void insertAtCursor(EditText editText, String markdown, int offset) {
        String oldText = editText.getText().toString();
        int currentPos = editText.getSelectionStart();
        Log2.d("current position %s", currentPos);
        String result = oldText.substring(0, currentPos - offset)
            + markdown
            + oldText.substring(currentPos);
        // Replacing the whole text fires the watchers once, so the insertion becomes a single undo
        // step and sets dirty; it also resets the cursor, hence the next line.
        editText.setText(result);
        editText.setSelection(currentPos + markdown.length() - offset);
    }

    /**
     * The editable moves the cursor past the inserted text, so stepping back by closeTag's length
     * leaves the cursor between the two tags. For example, "**" and "**" leave it in the middle of
     * "****".
     */
    private void insertWithSuffix(EditText editText, String openTag, String closeTag) {
        editText.getEditableText()
            .insert(editText.getSelectionStart(), openTag + closeTag);
        editText.setSelection(editText.getSelectionEnd() - closeTag.length());
    }

    /**
     * Inserting at the selection start pushes both selection ends forward, so getSelectionEnd then
     * points just after the selected text. For example, "abcd" with "bc" selected and "**" as both
     * tags becomes "a**bc**d".
     */
    private void wrapSelectionWithTags(
        EditText editText,
        String openTag,
        String closeTag
    ) {
        editText.getEditableText()
            .insert(editText.getSelectionStart(), openTag);
        editText.getEditableText()
            .insert(editText.getSelectionEnd(), closeTag);
    }

    /**
     * Requires focus, so at most one of the two fields qualifies at a time.
     */
    private Boolean isEditable(EditText v) {
        return v.hasFocus() && v.getEditableText() != null;
    }

    /**
     * True only for a focused field whose selection is non-empty; a bare cursor has equal start
     * and end.
     */
    private Boolean hasSelection(EditText v) {
        return v.hasFocus() && v.getEditableText()
            != null && v.getSelectionStart()
            != v.getSelectionEnd();
    }

    /**
     * Forwards the chosen attach-menu item id to every listener; returning true marks the click
     * handled.
     */
    private boolean onFormatMenuItem(MenuItem item) {
        for (EditorListener l : getListeners()) l.onToolbarAction(item.getItemId());
        return true;
    }

    /**
     * Builds image markdown with an empty alt text and a leading space, so "cat.png" gives "
     * ![](cat.png)", then inserts it at the focused field's cursor.
     */
    private void insertImageMarkdown(ImageItem item) {
        String src = " ![](" + item.getName() + ")";
        insertText(src, 0);
    }

    private void formatTag(String tag) {
        wrapFormatting(tag, tag);
    }

    /**
     * Picks a field with a selection first, then a focused one, question before answer; with no
     * field focused, nothing happens.
     */
    private void wrapFormatting(String openTag, String closeTag) {

        EditText target = null;

        if (hasSelection(questionEdit)) target = questionEdit;
        else if (hasSelection(answerEdit)) target = answerEdit;
        else if (isEditable(questionEdit)) target = questionEdit;
        else if (isEditable(answerEdit)) target = answerEdit;

        // The else pairs with the inner if: a selection is wrapped, a bare cursor gets both tags
        // placed around it, and a null target skips both.
        if (target != null) if (hasSelection(target)) wrapSelectedText(target, openTag, closeTag);
        else insertAroundFocus(target, openTag, closeTag);
    }

    private void notifyInfo(String message) {
        for (EditorListener l : getListeners()) {
            l.showInfo(message);
        }
    }

    @Override
    public void clear() {
        questionEdit.setText("");
        answerEdit.setText("");
        // Reset after both setText calls, since those fire the watchers, which set dirty to true.
        dirty = false;
        Log2.d("edit text dirty > false");
    }

    /**
     * The id is 0; saveQuestion takes the row to update from the fragment arguments, not from this
     * object.
     */
    @Override
    public Question buildQuestion() {
        return new Question(
            0,
            questionEdit.getText().toString(),
            answerEdit.getText().toString()
        );
    }

    /**
     * Inserts only into a focused field, question first; when neither has focus the text is
     * dropped.
     */
    @Override
    public void insertText(String src, int offset) {
        EditText target = null;
        if (isEditable(questionEdit)) target = questionEdit;
        else if (isEditable(answerEdit)) target = answerEdit;
        if (target != null) insertAtCursor(target, src, offset);
    }

    @Override
    public void onClick(View v) {
        if (v instanceof AppCompatImageButton) {
            String content_desc = v.getContentDescription().toString();
            // Cases must match the button descriptions exactly; any other description is ignored.
            switch (content_desc) {
                case "Bold":
                    formatTag("**");
                    break;
                case "Italic":
                    formatTag("*");
                    break;
                case "Underline":
                    wrapFormatting("<u>", "</u>");
                    break;
                case "Superscript":
                    wrapFormatting("<sup>", "</sup>");
                    break;
                case "Subscript":
                    wrapFormatting("<sub>", "</sub>");
                    break;
                case "Strikethrough":
                    formatTag("~~");
                    break;
                case "Newline":
                    insertText("<br>", 0);
                    break;
                case "Link":
                    // The link dialog, image menu and table picker open only when a field has
                    // focus, since their results are inserted at its cursor.
                    if (hasFocusedField()) dialogs.showLinkDialog(getContext2(), new ConfirmDialogs.LinkListener() {
                        @Override
                        public void onLinkEntered(String[] link) {
                            // link[0] is the shown text and link[1] the target, so {"a", "b"}
                            // becomes "[a](b)".
                            final String formatted = "[" + link[0] + "](" + link[1] + ")";
                            insertText(formatted, 0);
                        }

                        @Override
                        public void onInputChanged(String newValue) {

                        }
                    });
                    else notifyInfo("Please focus question or answer");

                    break;
                case "Image":
                    if (hasFocusedField()) {
                        // Attach options appear as a popup anchored to the button; the choice goes
                        // to listeners through onFormatMenuItem.
                        PopupMenu menu = new PopupMenu(getContext2(), v);
                        menu.getMenuInflater().inflate(R.menu.menu_format_attach, menu.getMenu());
                        menu.setOnMenuItemClickListener((item) -> onFormatMenuItem(item));
                        menu.show();
                    } else notifyInfo("Please focus question or answer");

                    break;
                case "Table":
                    // The table is not built here; a listener shows the size picker and later
                    // inserts the table through insertText.
                    if (hasFocusedField())
                        for (EditorListener l : getListeners()) l.showTablePicker();
                    else notifyInfo("Please focus question or answer");
                    break;
            }
        }
    }

    /**
     * Empty when either field is empty, so saving requires text in both the question and the
     * answer.
     */
    @Override
    public boolean isEmpty() {
        return TextUtils.isEmpty(questionEdit.getText()) || TextUtils.isEmpty(answerEdit.getText());
    }

    /**
     * Moves forward and applies that entry; on the newest entry it does nothing. For example, with
     * [s0, s1, s2] at position 0, redo shows s1, the next redo s2.
     */
    @Override
    public void redo() {
        Log2.d("changelog size %s, current Pos %s", changelog.size(), changelogPos);
        if (changelog.isEmpty()) return;
        // After any edit the position equals the size, so redo does nothing until undo has stepped
        // back.
        if (changelogPos < 0 || changelogPos + 1 >= changelog.size()) return;

        changelogPos++;
        Question nextChange = changelog.get(changelogPos);

        Log2.d("changelog size %s, setting %s", changelog.size(), nextChange.getQuestion());
        setQuestion(nextChange);

    }

    @Override
    public void showTitle(String title) {
        host.setTitle(title);
    }

    @Override
    public void attachImages(ArrayList<ImageItem> imageItems) {
        // Shows the image picker over the given items; the chosen item is inserted as image
        // markdown.
        dialogs.showImagePicker(getContext2(), imageItems, (v) -> insertImageMarkdown(v));

    }

    @Override
    public void setQuestion(Question question) {
        // Watchers are detached while the text is replaced, so loading or undo/redo adds no
        // history entry and does not set dirty.
        questionEdit.removeTextChangedListener(questionWatcher);
        answerEdit.removeTextChangedListener(answerWatcher);

        questionEdit.setText(question.getQuestion());
        answerEdit.setText(question.getAnswer());
        // Focusing the question field lets insertText and the toolbar act right after loading.
        questionEdit.requestFocus();

        questionEdit.addTextChangedListener(questionWatcher);
        answerEdit.addTextChangedListener(answerWatcher);
    }

    @Override
    public void confirmSave() {
        dialogs.showConfirmDialog(getContext2(), "Confirm", "Do you want to save changes?", "Save",
            "Discard", new ConfirmDialogs.ConfirmDialogListener() {
                @Override
                public void onFirstOption() {
                    Log2.d("edit text dirty > false");
                    dirty = false;
                    for (EditorListener l : getListeners()) l.onEditFinished();
                }
                @Override
                public void onSecondOption() {
                    for (EditorListener l : getListeners()) l.onSaveRequested();
                    Log2.d("edit text dirty > false");
                    dirty = false;
                }
                @Override
                public void onCancel() {
                    Log2.d("dialog canceled");
                }
            });
    }

    /**
     * Steps back and applies that entry; at 0 it does nothing. Leaving the text being edited
     * stores it first, so redo can return to it. For example, with [s0, s1] and "s2" being
     * edited, undo stores s2 and shows s1, and the next undo shows s0.
     */
    @Override
    public void undo() {
        Log2.d("changelog size %s, current Pos %s", changelog.size(), changelogPos);
        if (changelog.isEmpty()) return;
        if (changelogPos <= 0 || changelogPos > changelog.size()) return;

        // recordChange moves the position to the new size, so the first decrement lands on the
        // stored live text and the second on the entry before it.
        if (changelogPos == changelog.size()) {
            recordChange();
            changelogPos--;
        }
        changelogPos--;
        Question prevChange = changelog.get(changelogPos);

        Log2.d("changelog size %s, setting %s", changelog.size(), prevChange.getQuestion());
        setQuestion(prevChange);

    }

    /**
     * Only the watchers, clear() and the confirm dialog change this flag.
     */
    @Override
    public boolean isDirty() {
        return dirty;
    }
}
