/*
 * Implements QuestionDao on a RoomDatabase by running the same SQL directly. Read methods acquire
 * a pooled RoomSQLiteQuery, bind parameters, map cursor rows to Question through setters, and
 * release both cursor and statement in finally blocks. Write methods use the insertion adapter or
 * one of three reusable SharedSQLiteStatement objects, all built once in the constructor, and run
 * them inside a transaction. The transaction is marked successful only after the work completes,
 * so an exception rolls it back. queryPaged is the one method that runs nothing itself: it hands
 * the query to a paging source.
 */
package org.eu.thedoc.shelper.zenleren.models.question;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.paging.PagingSource;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetPagingSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class QuestionDaoImpl implements QuestionDao {
    /**
     * Single database used by every query, statement and transaction in this class.
     */
    private final RoomDatabase database;

    /**
     * Builds and binds the INSERT OR REPLACE statement used by insert and insertAll.
     */
    private final EntityInsertionAdapter<Question> insertionAdapter;

    /**
     * A SharedSQLiteStatement hands out one reusable statement through acquire; each use has to
     * hand it back with release in a finally block.
     */
    private final SharedSQLiteStatement updateQuestionStatement;

    private final SharedSQLiteStatement updateBookmarkStatement;

    private final SharedSQLiteStatement deleteStatement;

    /**
     * Static bridge that lets the anonymous paging source in queryPaged turn a row into a
     * Question.
     */
    static Question readQuestion(QuestionDaoImpl questionDaoImpl, Cursor cursor) {
        return questionDaoImpl.extractQuestion(cursor);
    }

    /**
     * Columns are found with getColumnIndex, which returns -1 when a column is absent, so a
     * missing column leaves its default: id 0, null strings, bookmark false. For example, a raw
     * paged query selecting only "_id, question" gives questions with a null answer instead of an
     * error, unlike getColumnIndexOrThrow in searchQuestions.
     */
    private Question extractQuestion(@NonNull Cursor c) {
        final int _idCI = CursorUtil.getColumnIndex(c, "_id");
        final int questionCI = CursorUtil.getColumnIndex(c, "question");
        final int answerCI = CursorUtil.getColumnIndex(c, "answer");
        final int bookmarkCI = CursorUtil.getColumnIndex(c, "bookmark");
        final Question question = new Question();
        if (_idCI != -1) {
            final long _id;
            _id = c.getLong(_idCI);
            question.setId(_id);
        }
        if (questionCI != -1) {
            final String question_;
            // A SQL NULL becomes a null Java string, even though the field is marked @NonNull.
            if (c.isNull(questionCI)) {
                question_ = null;
            } else {
                question_ = c.getString(questionCI);
            }
            question.setQuestion(question_);
        }
        if (answerCI != -1) {
            final String answer;
            if (c.isNull(answerCI)) {
                answer = null;
            } else {
                answer = c.getString(answerCI);
            }
            question.setAnswer(answer);
        }
        if (bookmarkCI != -1) {
            final boolean bookmark;
            final int tmp;
            tmp = c.getInt(bookmarkCI);
            // Any nonzero integer means bookmarked: 1 gives true, 0 gives false.
            bookmark = tmp != 0;
            question.setBookmarked(bookmark);
        }
        return question;
    }

    /**
     * Empty because every column maps to a long, String or boolean directly.
     */
    @NonNull
    public static List<Class<?>> getRequiredTypeConverters() {
        return Collections.emptyList();
    }

    @Override
    public int countCompleteQuestions() {
        // Same SQL as the @Query on the interface; change both together.
        final String _sql = "SELECT COUNT(_id) FROM contacts WHERE NULLIF(question, '') IS NOT NULL AND NULLIF(answer, '') IS NOT NULL";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Stops a blocking call from running inside a suspending Room transaction.
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _result;
            // COUNT returns exactly one row; the fallback to 0 covers a cursor with no rows.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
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
    public List<Long> insertAll(List<Question> users) {
        database.assertNotSuspendingTransaction();
        // All rows go in one transaction: if any insert throws, setTransactionSuccessful is
        // skipped and endTransaction rolls every row back.
        database.beginTransaction();
        try {
            // Ids are returned in input order; a Question with id 0 gets the id SQLite assigned.
            List<Long> _result = insertionAdapter.insertAndReturnIdsList(users);
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public long insert(Question question) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Returns the row id: a new one for id 0, otherwise the given id of the replaced row.
            long _result = insertionAdapter.insertAndReturnId(question);
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List<Question> searchQuestions(String search) {
        final String _sql = "SELECT * FROM contacts WHERE NULLIF(question, '') IS NOT NULL AND NULLIF(answer, '') IS NOT NULL AND (question LIKE ? OR answer LIKE ?) ORDER BY _id";
        // Two placeholders because the SQL tests search against both question and answer.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        // A null search binds NULL; LIKE NULL is never true, so no rows come back.
        if (search == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, search);
        }
        if (search == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, search);
        }
        database.assertNotSuspendingTransaction();
        // Runs the read in a transaction to match the @Transaction annotation on the interface.
        database.beginTransaction();
        try {
            final Cursor _cursor = DBUtil.query(database, _statement, false, null);
            try {
                // SELECT * always includes these columns; a missing one would throw an
                // IllegalArgumentException instead of being skipped.
                final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                final int _cursorIndexOfQuestion = CursorUtil.getColumnIndexOrThrow(_cursor, "question");
                final int _cursorIndexOfAnswer = CursorUtil.getColumnIndexOrThrow(_cursor, "answer");
                final int _cursorIndexOfBookmarked = CursorUtil.getColumnIndexOrThrow(_cursor, "bookmark");
                // The list is sized from the cursor's row count, so rows are added without
                // resizing.
                final List<Question> _result = new ArrayList<Question>(_cursor.getCount());
                while (_cursor.moveToNext()) {
                    final Question _item;
                    _item = new Question();
                    final long _tmpId;
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                    _item.setId(_tmpId);
                    final String _tmpQuestion;
                    if (_cursor.isNull(_cursorIndexOfQuestion)) {
                        _tmpQuestion = null;
                    } else {
                        _tmpQuestion = _cursor.getString(_cursorIndexOfQuestion);
                    }
                    _item.setQuestion(_tmpQuestion);
                    final String _tmpAnswer;
                    if (_cursor.isNull(_cursorIndexOfAnswer)) {
                        _tmpAnswer = null;
                    } else {
                        _tmpAnswer = _cursor.getString(_cursorIndexOfAnswer);
                    }
                    _item.setAnswer(_tmpAnswer);
                    final boolean _tmpBookmarked;
                    final int _tmp;
                    _tmp = _cursor.getInt(_cursorIndexOfBookmarked);
                    _tmpBookmarked = _tmp != 0;
                    _item.setBookmarked(_tmpBookmarked);
                    _result.add(_item);
                }
                // Marked successful only after every row is mapped; an exception while mapping
                // ends the transaction unmarked.
                database.setTransactionSuccessful();
                return _result;
            } finally {
                _cursor.close();
                _statement.release();
            }
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public PagingSource<Integer, Question> queryPaged(SupportSQLiteQuery query) {
        // LimitOffsetPagingSource adds LIMIT/OFFSET to the query for each page and invalidates
        // itself when "contacts" changes. convertRows maps rows with extractQuestion, so raw
        // queries that leave out columns still load.
        return new LimitOffsetPagingSource<Question>(query, database, "contacts") {
            @Override
            @NonNull
            protected List<Question> convertRows(@NonNull Cursor cursor) {
                final List<Question> _result = new ArrayList<Question>(cursor.getCount());
                while (cursor.moveToNext()) {
                    _result.add(readQuestion(QuestionDaoImpl.this,cursor));
                }
                return _result;
            }
        };
    }

    @Override
    public void updateBookmark(long uid, boolean bookmark) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = updateBookmarkStatement.acquire();
        // Binding order follows the placeholders: bookmark as 1 or 0 first, then uid.
        _stmt.bindLong(1, bookmark ? 1L : 0L);
        _stmt.bindLong(2, uid);
        try {
            database.beginTransaction();
            try {
                // The count of changed rows is discarded; an unknown uid silently changes nothing.
                _stmt.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            // Release sits in the outer finally, so the statement goes back to its pool even when
            // the transaction throws.
            updateBookmarkStatement.release(_stmt);
        }
    }

    @Override
    public int deleteById(Long uid) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = deleteStatement.acquire();
        // A null uid binds NULL; "_id = NULL" matches no row, so 0 is returned.
        if (uid == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindLong(1, uid);
        }
        try {
            database.beginTransaction();
            try {
                // Number of deleted rows, 0 or 1 because _id is the primary key.
                int _result = _stmt.executeUpdateDelete();
                database.setTransactionSuccessful();
                return _result;
            } finally {
                database.endTransaction();
            }
        } finally {
            deleteStatement.release(_stmt);
        }
    }

    @Override
    public List<Long> getAllIds() {
        // No WHERE clause, so incomplete rows' ids are included too, unlike
        // countCompleteQuestions.
        final String _sql = "SELECT _id FROM contacts";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            final Cursor _cursor = DBUtil.query(database, _statement, false, null);
            try {
                final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
                while (_cursor.moveToNext()) {
                    final Long _item;
                    // Reads column 0 as a boxed Long, so a NULL value would be added as null.
                    if (_cursor.isNull(0)) {
                        _item = null;
                    } else {
                        _item = _cursor.getLong(0);
                    }
                    _result.add(_item);
                }
                database.setTransactionSuccessful();
                return _result;
            } finally {
                _cursor.close();
                _statement.release();
            }
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void updateQuestion(long uid, String qst, String ans) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = updateQuestionStatement.acquire();
        // A null question or answer binds NULL for that column.
        if (qst == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, qst);
        }
        if (ans == null) {
            _stmt.bindNull(2);
        } else {
            _stmt.bindString(2, ans);
        }
        // uid fills the third placeholder, after question and answer.
        _stmt.bindLong(3, uid);
        try {
            database.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            updateQuestionStatement.release(_stmt);
        }
    }

    @Override
    public Question getById(Long recordID) {
        // Returns null when no row has this id.
        final String _sql = "SELECT * FROM contacts WHERE _id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (recordID == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindLong(1, recordID);
        }
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            final Cursor _cursor = DBUtil.query(database, _statement, false, null);
            try {
                final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                final int _cursorIndexOfQuestion = CursorUtil.getColumnIndexOrThrow(_cursor, "question");
                final int _cursorIndexOfAnswer = CursorUtil.getColumnIndexOrThrow(_cursor, "answer");
                final int _cursorIndexOfBookmarked = CursorUtil.getColumnIndexOrThrow(_cursor, "bookmark");
                final Question _result;
                // Only the first row is read; _id is unique, so at most one row exists.
                if (_cursor.moveToFirst()) {
                    _result = new Question();
                    final long _tmpId;
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                    _result.setId(_tmpId);
                    final String _tmpQuestion;
                    if (_cursor.isNull(_cursorIndexOfQuestion)) {
                        _tmpQuestion = null;
                    } else {
                        _tmpQuestion = _cursor.getString(_cursorIndexOfQuestion);
                    }
                    _result.setQuestion(_tmpQuestion);
                    final String _tmpAnswer;
                    if (_cursor.isNull(_cursorIndexOfAnswer)) {
                        _tmpAnswer = null;
                    } else {
                        _tmpAnswer = _cursor.getString(_cursorIndexOfAnswer);
                    }
                    _result.setAnswer(_tmpAnswer);
                    final boolean _tmpBookmarked;
                    final int _tmp;
                    _tmp = _cursor.getInt(_cursorIndexOfBookmarked);
                    _tmpBookmarked = _tmp != 0;
                    _result.setBookmarked(_tmpBookmarked);
                } else {
                    _result = null;
                }
                database.setTransactionSuccessful();
                return _result;
            } finally {
                _cursor.close();
                _statement.release();
            }
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Builds the insertion adapter and the three shared statements once, for reuse by every call
     * on this instance.
     */
    public QuestionDaoImpl(@NonNull final RoomDatabase __db) {
        this.database = __db;
        this.insertionAdapter = new EntityInsertionAdapter<Question>(__db) {
            @Override
            @NonNull
            protected String createQuery() {
                // nullif(?, 0) turns id 0 into NULL so SQLite assigns a new id; any other id
                // inserts or replaces that row. For example, new Question("q", "a") adds a row,
                // while new Question(5, "q", "a") overwrites row 5.
                return "INSERT OR REPLACE INTO `contacts` (`_id`,`question`,`answer`,`bookmark`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            protected void bind(@NonNull final SupportSQLiteStatement stmt, final Question value) {
                // Bind indices 1 to 4 follow the column list _id, question, answer, bookmark.
                stmt.bindLong(1, value.getId());
                if (value.getQuestion() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getQuestion());
                }
                if (value.getAnswer() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getAnswer());
                }
                final int _tmp;
                // The boolean is stored as 1 or 0, the form extractQuestion reads back.
                _tmp = value.isBookmarked() ? 1 : 0;
                stmt.bindLong(4, _tmp);
            }
        };
        this.updateQuestionStatement = new SharedSQLiteStatement(__db) {
            @NonNull
            @Override
            public String createQuery() {
                // Placeholder order (question, answer, id) has to match the bind calls in
                // updateQuestion.
                final String _query = "UPDATE contacts SET question = ? , answer = ? WHERE _id = ?";
                return _query;
            }
        };
        this.updateBookmarkStatement = new SharedSQLiteStatement(__db) {
            @NonNull
            @Override
            public String createQuery() {
                // Placeholder order (bookmark, id) has to match the bind calls in updateBookmark.
                final String _query = "UPDATE contacts SET bookmark=? WHERE _id = ?";
                return _query;
            }
        };
        this.deleteStatement = new SharedSQLiteStatement(__db) {
            @NonNull
            @Override
            public String createQuery() {
                // Its single placeholder is bound to uid in deleteById.
                final String _query = "DELETE FROM contacts WHERE _id = ?";
                return _query;
            }
        };
    }
}
