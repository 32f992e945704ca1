/*
 * Declares the Room queries on the journal table: a paged listing ordered newest first by
 * timestamp, a row count, and a delete of every row.
 */
package app.journal;

import androidx.paging.PagingSource;
import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.Transaction;

@Dao
public interface JournalDao {

    @Transaction
    @Query("SELECT * from journal ORDER by timestamp DESC")
    PagingSource<Integer, JournalEntry> selectAll();

    @Transaction
    @Query("SELECT COUNT(_id) FROM journal")
    int count();

    @Transaction
    @Query("DELETE FROM journal")
    void deleteAll();

}
