/*
 * Entity for the log table, keyed by id stored in column _id, holding the timestamp that LogDao
 * reads and rewrites on row 1.
 */
package timestamps;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "log")
public class LogEntry {
    @PrimaryKey
    @ColumnInfo(name = "_id")
    private long id;
    private long timestamp;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
