/*
 * Reads the log table's timestamp and overwrites it only on the row whose _id is 1.
 */
package timestamps;

import androidx.room.Dao;
import androidx.room.Query;

@Dao
public interface LogDao {

    @Query("UPDATE log SET timestamp = :timestamp WHERE _id = 1")
    void updateTimestamp(long timestamp);

    @Query("select timestamp from log")
    long getLastModified();

}
