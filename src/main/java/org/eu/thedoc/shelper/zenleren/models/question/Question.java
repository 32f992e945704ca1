/*
 * Room entity for the "contacts" table and Gson model for one question/answer pair with a bookmark
 * flag. Gson accepts both the long keys and the short ones ("Id", "Qst", "Ans"). QuestionDaoImpl
 * builds instances with the no-argument constructor and the setters.
 */
package org.eu.thedoc.shelper.zenleren.models.question;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.Objects;

@Entity(tableName = "contacts")
public class Question {
    /**
     * Stored in column "_id". An id of 0 means not saved yet: the insert SQL turns 0 into NULL, so
     * SQLite assigns a new id.
     */
    @PrimaryKey(autoGenerate = true)
    @com.google.gson.annotations.SerializedName(value = "id", alternate = "Id")
    @ColumnInfo(name = "_id")
    protected long id;
    @com.google.gson.annotations.SerializedName(value = "question", alternate = "Qst")
    @NonNull
    private String question;
    @com.google.gson.annotations.SerializedName(value = "answer", alternate = "Ans")
    @NonNull
    private String answer;
    /**
     * Stored as integer 0 or 1; rows inserted without a value get 0.
     */
    @ColumnInfo(name = "bookmark", defaultValue = "0")
    private boolean bookmarked;

    /**
     * Passes an explicit id, so a REPLACE insert with the id of an existing row overwrites that
     * row.
     */
    @Ignore
    public Question(long id, String question, String answer) {
        this.id = id;
        this.question = question;
        this.answer = answer;
        this.bookmarked = false;
    }

    public String getAnswer() {
        return answer;
    }

    public long getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    /**
     * Leaves id at 0, so inserting this object creates a new row.
     */
    @Ignore
    public Question(String question, String answer) {
        this.question = question;
        this.answer = answer;
        this.bookmarked = false;
    }

    public Question(String question, String answer, boolean b) {
        this.question = question;
        this.answer = answer;
        this.bookmarked = b;
    }

    public Question() {
    }

    /**
     * Compares all four fields, including id: two rows with the same text but different ids are
     * not equal. hashCode uses the same fields, so the two agree.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Question)) return false;
        Question question1 = (Question) o;
        return id == question1.id
                && Objects.equals(bookmarked, question1.bookmarked)
                && Objects.equals(question, question1.question)
                && Objects.equals(answer, question1.answer);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, question, answer, bookmarked);
    }
}
