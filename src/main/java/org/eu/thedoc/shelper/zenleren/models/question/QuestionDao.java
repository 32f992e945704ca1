/*
 * Room DAO for the "contacts" table: counts, searches, pages, inserts, updates and deletes
 * Question rows. A row counts as complete only when both question and answer are neither NULL nor
 * empty.
 */
package org.eu.thedoc.shelper.zenleren.models.question;

import androidx.paging.PagingSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.RawQuery;
import androidx.room.Transaction;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.List;

@Dao
public interface QuestionDao {
    /**
     * NULLIF(x, '') turns an empty string into NULL, so a row whose question is "a" and whose
     * answer is "" is not counted.
     */
    @Query("SELECT COUNT(_id) FROM contacts WHERE NULLIF(question, '') IS NOT NULL AND NULLIF(answer, '') IS NOT NULL")
    int countCompleteQuestions();

    /**
     * search is used as the LIKE pattern as given, so the caller supplies wildcards, for example
     * "%cell%".
     */
    @Query("SELECT * FROM contacts WHERE NULLIF(question, '') IS NOT NULL AND NULLIF(answer, '') IS NOT NULL AND (question LIKE :search OR answer LIKE :search) ORDER BY _id")
    @Transaction
    List<Question> searchQuestions(String search);

    /**
     * Observing Question lets the paging source invalidate when the contacts table changes.
     */
    @RawQuery(observedEntities = Question.class)
    PagingSource<Integer, Question> queryPaged(SupportSQLiteQuery query);

    @Query("DELETE FROM contacts WHERE _id = :uid")
    int deleteById(Long uid);

    /**
     * With REPLACE, a Question whose id matches an existing row deletes that row and writes the
     * new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    List<Long> insertAll(List<Question> questions);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(Question question);

    @Query("SELECT _id FROM contacts")
    @Transaction
    List<Long> getAllIds();

    /**
     * Changes only the bookmark column and leaves question and answer as they are.
     */
    @Query("UPDATE contacts SET bookmark=:bookmark WHERE _id = :uid")
    void updateBookmark(long uid, boolean bookmark);

    @Query("UPDATE contacts SET question = :qst , answer = :ans WHERE _id = :uid")
    void updateQuestion(long uid, String qst, String ans);

    @Query("SELECT * FROM contacts WHERE _id = :recordID")
    @Transaction
    Question getById(Long recordID);
}
