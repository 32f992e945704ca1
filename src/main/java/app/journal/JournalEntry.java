/*
 * Room entity for the journal table that extends Question with the fields a journal record adds:
 * the linked question id, new question and answer text, a new bookmark flag, an action string and
 * a millisecond timestamp. JournalDaoImpl fills these through the setters here and fills the
 * inherited fields through Question's setters.
 */
package app.journal;

import androidx.room.ColumnInfo;
import androidx.room.Entity;

import org.eu.thedoc.shelper.zenleren.models.question.Question;

/**
 * Journal Entry Object
 */
@Entity(tableName = "journal")
public class JournalEntry extends Question {
    @ColumnInfo(name = "question_id")
    private long questionId;
    @ColumnInfo(name = "new_question")
    private String newQuestion;
    @ColumnInfo(name = "new_answer")
    private String newAnswer;
    /**
     * Defaults to 0, which is read back as false.
     */
    @ColumnInfo(name = "new_bookmark", defaultValue = "0")
    private boolean newBookmark;
    @ColumnInfo(name = "action")
    private String action;
    /**
     * The SQLite default is Unix seconds times 1000, so 1,700 seconds becomes 1,700,000
     * milliseconds; the DAO pages entries newest first by this value.
     */
    @ColumnInfo(name = "timestamp", defaultValue = "(strftime('%s','now') * 1000)")
    private long timestamp;

    public String getAction() {
        return this.action;
    }

    public String getNewAnswer() {
        return this.newAnswer;
    }

    public String getNewQuestion() {
        return this.newQuestion;
    }

    public long getQuestionId() {
        return this.questionId;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public boolean isNewBookmark() {
        return this.newBookmark;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setNewAnswer(String newAnswer) {
        this.newAnswer = newAnswer;
    }

    public void setNewBookmark(boolean newBookmark) {
        this.newBookmark = newBookmark;
    }

    public void setNewQuestion(String newQuestion) {
        this.newQuestion = newQuestion;
    }

    public void setQuestionId(long questionId) {
        this.questionId = questionId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
