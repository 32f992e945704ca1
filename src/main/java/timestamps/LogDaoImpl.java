/*
 * Implements LogDao with SQL on a RoomDatabase. It reads the log table's timestamp and rewrites
 * the one on row _id 1 through a shared prepared statement.
 */
package timestamps;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LogDaoImpl implements LogDao {

    private final RoomDatabase __db;

    // Compiled once and reused; each updateTimestamp acquires it and must release it so later
    // calls can use it again.
    private final SharedSQLiteStatement __preparedStmtOfUpdateTimestamp;

    public LogDaoImpl(@NonNull final RoomDatabase __db) {
        this.__db = __db;
        this.__preparedStmtOfUpdateTimestamp = new SharedSQLiteStatement(__db) {
            @NonNull
            @Override
            public String createQuery() {
                return "UPDATE log SET timestamp = ? WHERE _id = 1";
            }
        };
    }

    @NonNull
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public long getLastModified() {
        // With no WHERE clause, the first row the cursor returns supplies the value; an empty
        // table yields 0.
        final String _sql = "select timestamp from log";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor =
                DBUtil.query(__db, _statement, false, null);
        try {
            final long _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void updateTimestamp(final long timestamp) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTimestamp.acquire();
        int _argIndex = 1;
        // The value is bound before the transaction opens; the outer finally still releases the
        // statement if the update throws.
        _stmt.bindLong(_argIndex, timestamp);
        try {
            __db.beginTransaction();
            try {
                // If no row has _id 1, nothing is updated and no error is raised.
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfUpdateTimestamp.release(_stmt);
        }
    }

}
