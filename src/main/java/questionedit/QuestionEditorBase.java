/*
 * Declares the editing operations a question editor view must offer and the callbacks it raises.
 * QuestionEditView implements it and QuestionFragment drives it, receiving save, info, table and
 * toolbar requests through EditorListener.
 */
package questionedit;

import java.util.ArrayList;

import items.ImageItem;
import org.eu.thedoc.shelper.zenleren.models.question.Question;
import app.view.ViewHolder;

abstract class QuestionEditorBase extends ViewHolder<QuestionEditorBase.EditorListener>  {
    public abstract void clear();

    public abstract Question buildQuestion();

    public abstract void insertText(String src, int offset);

    public abstract boolean isEmpty();

    public abstract void redo();

    public abstract void showTitle(String name);

    public abstract void attachImages(ArrayList<ImageItem> imageItems);

    public abstract void setQuestion(Question question);

    public abstract void confirmSave();

    public abstract void undo();

    public abstract boolean isDirty();

    public interface EditorListener {
        // saving request triggered by user
        void onSaveRequested();

        void showInfo(String info);

        // unsaved changes were discarded on user close
        void onEditFinished();

        void showTablePicker();

        /**
         * Receives the id of the item chosen in the attach popup.
         */
        void onToolbarAction(int actionID);

    }

}
