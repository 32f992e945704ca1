package timestamps;

import androidx.room.Entity;

/**
 * Binds this entity to the table named "log", which LogDao queries.
 */
@Entity(tableName = "log")
public class LogEntry {

}
