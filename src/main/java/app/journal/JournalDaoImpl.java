/*
 * Implements the journal queries by hand against a RoomDatabase. Deletes and counts run inside
 * their own transactions and hold their SQL statements only for the length of the call, releasing
 * them in finally blocks. The paged listing is handed to a LimitOffsetPagingSource, which calls
 * back into convertRows to turn each page's cursor rows into JournalEntry objects. The reusable
 * delete statements are built once in the constructor and kept for the life of this instance.
 */
package app.journal;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.paging.PagingSource;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetPagingSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class JournalDaoImpl implements JournalDao {
    private final RoomDatabase __db;

    private final SharedSQLiteStatement __preparedStmtOfDeleteById;

    // A reusable DELETE statement: SharedSQLiteStatement hands out its compiled statement through
    // acquire and expects it back through release.
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    // createQuery only supplies SQL text, so no query runs while this object is being constructed.
    public JournalDaoImpl(@NonNull RoomDatabase __db) {
        this.__db = __db;
        this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
            @NonNull
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM journal where _id = (?)";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @NonNull
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM journal";
                return _query;
            }
        };
    }

    // Acquires the statement before opening the transaction, so the outer finally can always
    // release it, even when beginTransaction or the delete throws.
    @Override
    public void deleteAll() {
        // Room rejects this blocking call if the current thread already holds a suspending
        // (coroutine) transaction.
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                // Marked successful only after the delete returns; if executeUpdateDelete throws,
                // endTransaction rolls the delete back.
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            // Handing the statement back lets the next deleteAll reuse it.
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    // Builds a paging source instead of running the query here; each page load runs the query with
    // a limit and offset and maps its rows through convertRows.
    @Override
    public PagingSource<Integer, JournalEntry> selectAll() {
        final String _sql = "SELECT * from journal ORDER by timestamp DESC";
        // Zero bind arguments, because the SQL has no placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Passing the table name lets the source watch journal and invalidate itself when rows
        // change, so pagers load fresh data.
        return new LimitOffsetPagingSource<JournalEntry>(_statement, __db, "journal") {
            @Override
            @NonNull
            protected List<JournalEntry> convertRows(@NonNull Cursor cursor) {
                // Column indexes are looked up once per page, not once per row;
                // getColumnIndexOrThrow fails the load if the result lacks a column.
                final int _cursorIndexOfQuestionId = CursorUtil.getColumnIndexOrThrow(cursor, "question_id");
                final int _cursorIndexOfNewQuestion = CursorUtil.getColumnIndexOrThrow(cursor, "new_question");
                final int _cursorIndexOfNewAnswer = CursorUtil.getColumnIndexOrThrow(cursor, "new_answer");
                final int _cursorIndexOfNewBookmark = CursorUtil.getColumnIndexOrThrow(cursor, "new_bookmark");
                final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(cursor, "action");
                final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
                final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
                final int _cursorIndexOfQuestion = CursorUtil.getColumnIndexOrThrow(cursor, "question");
                final int _cursorIndexOfAnswer = CursorUtil.getColumnIndexOrThrow(cursor, "answer");
                final int _cursorIndexOfBookmarked = CursorUtil.getColumnIndexOrThrow(cursor, "bookmark");
                // The row count only sets the starting capacity of the list.
                final List<JournalEntry> _result = new ArrayList<JournalEntry>(cursor.getCount());
                while (cursor.moveToNext()) {
                    final JournalEntry _item;
                    _item = new JournalEntry();
                    _item.setQuestionId(cursor.getLong(_cursorIndexOfQuestionId));
                    final String _tmpNewQuestion;
                    // Text columns are checked for null so that a SQL NULL reaches the entry as a
                    // Java null.
                    if (cursor.isNull(_cursorIndexOfNewQuestion)) {
                        _tmpNewQuestion = null;
                    } else {
                        _tmpNewQuestion = cursor.getString(_cursorIndexOfNewQuestion);
                    }
                    _item.setNewQuestion(_tmpNewQuestion);
                    final String _tmpNewAnswer;
                    if (cursor.isNull(_cursorIndexOfNewAnswer)) {
                        _tmpNewAnswer = null;
                    } else {
                        _tmpNewAnswer = cursor.getString(_cursorIndexOfNewAnswer);
                    }
                    _item.setNewAnswer(_tmpNewAnswer);
                    final boolean _tmpNewBookmark;
                    // Booleans are stored as integers: 0 gives false, and any other value, such as
                    // 1 or 2, gives true.
                    _tmpNewBookmark = cursor.getInt(_cursorIndexOfNewBookmark) != 0;
                    _item.setNewBookmark(_tmpNewBookmark);
                    final String _tmpAction;
                    if (cursor.isNull(_cursorIndexOfAction)) {
                        _tmpAction = null;
                    } else {
                        _tmpAction = cursor.getString(_cursorIndexOfAction);
                    }
                    _item.setAction(_tmpAction);
                    _item.setTimestamp(cursor.getLong(_cursorIndexOfTimestamp));
                    // _id, question, answer and bookmark go through setters that JournalEntry
                    // inherits rather than declares.
                    _item.setId(cursor.getLong(_cursorIndexOfId));
                    final String _tmpQuestion;
                    if (cursor.isNull(_cursorIndexOfQuestion)) {
                        _tmpQuestion = null;
                    } else {
                        _tmpQuestion = cursor.getString(_cursorIndexOfQuestion);
                    }
                    _item.setQuestion(_tmpQuestion);
                    final String _tmpAnswer;
                    if (cursor.isNull(_cursorIndexOfAnswer)) {
                        _tmpAnswer = null;
                    } else {
                        _tmpAnswer = cursor.getString(_cursorIndexOfAnswer);
                    }
                    _item.setAnswer(_tmpAnswer);
                    final boolean _tmpBookmarked;
                    _tmpBookmarked = cursor.getInt(_cursorIndexOfBookmarked) != 0;
                    _item.setBookmarked(_tmpBookmarked);
                    _result.add(_item);
                }
                return _result;
            }
        };
    }

    // Runs the count inside a transaction and closes the cursor and releases the statement before
    // the transaction ends.
    @Override
    public int count() {
        final String _sql = "SELECT COUNT(_id) FROM journal";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
            try {
                final int _result;
                // COUNT returns one row even on an empty table, holding 0; the else branch covers
                // a cursor that has no rows at all.
                if (_cursor.moveToFirst()) {
                    _result = _cursor.getInt(0);
                } else {
                    _result = 0;
                }
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                _cursor.close();
                _statement.release();
            }
        } finally {
            __db.endTransaction();
        }
    }

    // No type converters are needed, because every column maps to a string, long or boolean.
    public static @NonNull List<Class<?>> getRequiredConverters() {
        return Collections.<Class<?>>emptyList();
    }
}
