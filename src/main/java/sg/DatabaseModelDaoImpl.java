/*
 * Implements each DatabaseModelDao method with statements bound by hand against the Room database
 * passed to the constructor. Writes use adapters or shared prepared statements that are created
 * once and reused. Each write runs inside begin, mark-successful and end, so an exception rolls it
 * back. getAllNames and findByName take a pooled query, bind its arguments, and close the cursor
 * and release the query in finally. Rows become models in one of two ways: findByName reads
 * strictly and needs every column, while entityFromCursor reads leniently for paged raw queries
 * whose columns are not known in advance.
 */
package sg;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.paging.PagingSource;
import androidx.room.EntityDeletionOrUpdateAdapter;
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

public final class DatabaseModelDaoImpl implements DatabaseModelDao {
  /**
   * The database that every statement here runs against, and whose transactions wrap each write.
   */
  private final RoomDatabase __db;

  /**
   * Reused for every insertAll call. Its bind method must fill parameters in the same order as the
   * column list in its INSERT.
   */
  private final EntityInsertionAdapter<DatabaseModel> __insertionAdapterOfDatabaseModel;

  private final EntityDeletionOrUpdateAdapter<DatabaseModel> __updateAdapterOfDatabaseModel;

  /**
   * A shared statement gives out its compiled statement through acquire and takes it back through
   * release. Each method below releases in finally.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByName;

  private final SharedSQLiteStatement __preparedStmtOfRenameDatabase;

  private final SharedSQLiteStatement __preparedStmtOfUpdateIcon;

  public DatabaseModelDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDatabaseModel = new EntityInsertionAdapter<DatabaseModel>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif turns an id of 0 into NULL, which makes SQLite assign a new id for an integer
        // primary key. A nonzero id targets that exact row. OR REPLACE first removes any existing
        // row that clashes on id or on the unique name.
        return "INSERT OR REPLACE INTO `DatabaseModel` (`name`,`rows`,`uri`,`lastModified`,`icon`,`bookmark`,`id`) VALUES (?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement stmt, final DatabaseModel value) {
        // Boxed fields may be null, so each one is bound as SQL NULL instead of being unboxed.
        // Indices 1 to 7 follow the column list in createQuery.
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        if (value.getRows() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getRows());
        }
        if (value.getUri() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUri());
        }
        if (value.getLastModified() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getLastModified());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getIcon());
        }
        final int _tmp;
        // SQLite has no boolean type, so bookmark is stored as 1 or 0.
        _tmp = value.getBookmark() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        stmt.bindLong(7, value.getId());
      }
    };
    this.__updateAdapterOfDatabaseModel = new EntityDeletionOrUpdateAdapter<DatabaseModel>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR ABORT means a constraint failure throws and aborts the statement. One example is
        // setting a name that another row already holds. The surrounding transaction is then never
        // marked successful.
        return "UPDATE OR ABORT `DatabaseModel` SET `name` = ?,`rows` = ?,`uri` = ?,`lastModified` = ?,`icon` = ?,`bookmark` = ?,`id` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement stmt, final DatabaseModel value) {
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        if (value.getRows() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getRows());
        }
        if (value.getUri() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUri());
        }
        if (value.getLastModified() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getLastModified());
        }
        if (value.getIcon() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getIcon());
        }
        final int _tmp;
        _tmp = value.getBookmark() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        // id is bound twice. Parameter 7 rewrites id to its own value and parameter 8 selects the
        // row, so only the row with the model's current id is changed.
        stmt.bindLong(7, value.getId());
        stmt.bindLong(8, value.getId());
      }
    };
    // Binding a null name matches no row, because NULL = NULL is not true in SQL.
    this.__preparedStmtOfDeleteByName = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM databasemodel WHERE name = (?)";
        return _query;
      }
    };
    this.__preparedStmtOfRenameDatabase = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The new name is parameter 1 and the old name is parameter 2, which is why renameDatabase
        // binds its arguments in reverse order.
        final String _query = "UPDATE databasemodel SET name = (?) WHERE name = (?)";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateIcon = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE databasemodel SET icon = (?) WHERE name = (?)";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final ArrayList<DatabaseModel> databaseModels) {
    // Room check that this blocking call is not made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All models are written in one transaction. Either every one is stored or, if an exception
      // is thrown, none is.
      __insertionAdapterOfDatabaseModel.insert(databaseModels);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final DatabaseModel databaseModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed: 1 when a row has the model's id, 0 when none
      // does.
      final int _result = __updateAdapterOfDatabaseModel.handle(databaseModel);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public PagingSource<Integer, DatabaseModel> pagedQuery(final SupportSQLiteQuery query) {
    // LimitOffsetPagingSource runs the raw query with LIMIT and OFFSET for each page, and
    // invalidates itself when the DatabaseModel table changes.
    return new LimitOffsetPagingSource<DatabaseModel>(query, __db, "DatabaseModel") {
      @Override
      @NonNull
      protected List<DatabaseModel> convertRows(@NonNull final Cursor cursor) {
        final List<DatabaseModel> _result = new ArrayList<DatabaseModel>(cursor.getCount());
        while(cursor.moveToNext()) {
          final DatabaseModel _item;
          _item = entityFromCursor(cursor);
          _result.add(_item);
        }
        return _result;
      }
    };
  }

  @Override
  public List<String> getAllNames() {
    final String _sql = "SELECT name FROM databasemodel ORDER BY name ASC";
    // A pooled query with zero arguments; it goes back to the pool in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // A NULL name in the table comes back as a null element. SQLite has already sorted the
        // list by name.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getString(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DatabaseModel findByName(final String name) {
    final String _sql = "SELECT * FROM databasemodel WHERE name = (?) LIMIT 1";
    // The query expects one argument. A null name is bound as SQL NULL, which matches no row.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (name == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // SELECT * is expected to return every column, so a missing column throws at once instead of
      // leaving a field unset.
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfRows = CursorUtil.getColumnIndexOrThrow(_cursor, "rows");
      final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
      final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModified");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfBookmark = CursorUtil.getColumnIndexOrThrow(_cursor, "bookmark");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final DatabaseModel _result;
      // LIMIT 1 together with the unique name index gives at most one row. When there is no row,
      // the method returns null.
      if (_cursor.moveToFirst()) {
        _result = new DatabaseModel();
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _result.setName(_tmpName);
        final Integer _tmpRows;
        if (_cursor.isNull(_cursorIndexOfRows)) {
          _tmpRows = null;
        } else {
          _tmpRows = _cursor.getInt(_cursorIndexOfRows);
        }
        _result.setRows(_tmpRows);
        final String _tmpUri;
        if (_cursor.isNull(_cursorIndexOfUri)) {
          _tmpUri = null;
        } else {
          _tmpUri = _cursor.getString(_cursorIndexOfUri);
        }
        _result.setUri(_tmpUri);
        final Long _tmpLastModified;
        if (_cursor.isNull(_cursorIndexOfLastModified)) {
          _tmpLastModified = null;
        } else {
          _tmpLastModified = _cursor.getLong(_cursorIndexOfLastModified);
        }
        _result.setLastModified(_tmpLastModified);
        final String _tmpIcon;
        if (_cursor.isNull(_cursorIndexOfIcon)) {
          _tmpIcon = null;
        } else {
          _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        }
        _result.setIcon(_tmpIcon);
        final boolean _tmpBookmark;
        final int _tmp;
        // Any nonzero integer becomes true, so both 1 and 2 read back as bookmarked.
        _tmp = _cursor.getInt(_cursorIndexOfBookmark);
        _tmpBookmark = _tmp != 0;
        _result.setBookmark(_tmpBookmark);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteByName(final String db) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByName.acquire();
    if (db == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, db);
    }
    try {
      __db.beginTransaction();
      try {
        // The count of deleted rows is dropped because the method returns nothing.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteByName.release(_stmt);
    }
  }

  @Override
  public void renameDatabase(final String dbName, final String formattedNewDBName) {
    __db.assertNotSuspendingTransaction();
    // The same compiled statement is reused across calls, and its arguments are bound again each
    // time. The new name goes first to match the query.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRenameDatabase.acquire();
    if (formattedNewDBName == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, formattedNewDBName);
    }
    if (dbName == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, dbName);
    }
    try {
      __db.beginTransaction();
      try {
        // Renaming onto a name that another row already has breaks the unique index and throws.
        // The transaction then ends unsuccessfully and nothing changes.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfRenameDatabase.release(_stmt);
    }
  }

  @Override
  public int updateIcon(final String database, final String icon) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateIcon.acquire();
    if (icon == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, icon);
    }
    if (database == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, database);
    }
    try {
      __db.beginTransaction();
      try {
        // Returns the number of rows changed. Since names are unique, this is 1 when the named
        // database exists and 0 otherwise.
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Releasing in finally hands the statement back for reuse even when the update throws.
      __preparedStmtOfUpdateIcon.release(_stmt);
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed because every field maps directly to a SQLite integer or text
    // value.
    return Collections.emptyList();
  }

  // Columns missing from the cursor are skipped and keep the model's defaults.
  private DatabaseModel entityFromCursor(
      @NonNull final Cursor cursor) {
    // getColumnIndex returns -1 for an absent column, and each block below checks for that before
    // reading.
    final int _cursorIndexOfName = CursorUtil.getColumnIndex(cursor, "name");
    final int _cursorIndexOfRows = CursorUtil.getColumnIndex(cursor, "rows");
    final int _cursorIndexOfUri = CursorUtil.getColumnIndex(cursor, "uri");
    final int _cursorIndexOfLastModified = CursorUtil.getColumnIndex(cursor, "lastModified");
    final int _cursorIndexOfIcon = CursorUtil.getColumnIndex(cursor, "icon");
    final int _cursorIndexOfBookmark = CursorUtil.getColumnIndex(cursor, "bookmark");
    final int _cursorIndexOfId = CursorUtil.getColumnIndex(cursor, "id");
    final DatabaseModel _item;
    _item = new DatabaseModel();
    if (_cursorIndexOfName != -1) {
      final String _tmpName;
      if (cursor.isNull(_cursorIndexOfName)) {
        _tmpName = null;
      } else {
        _tmpName = cursor.getString(_cursorIndexOfName);
      }
      _item.setName(_tmpName);
    }
    if (_cursorIndexOfRows != -1) {
      final Integer _tmpRows;
      if (cursor.isNull(_cursorIndexOfRows)) {
        _tmpRows = null;
      } else {
        _tmpRows = cursor.getInt(_cursorIndexOfRows);
      }
      _item.setRows(_tmpRows);
    }
    if (_cursorIndexOfUri != -1) {
      final String _tmpUri;
      if (cursor.isNull(_cursorIndexOfUri)) {
        _tmpUri = null;
      } else {
        _tmpUri = cursor.getString(_cursorIndexOfUri);
      }
      _item.setUri(_tmpUri);
    }
    if (_cursorIndexOfLastModified != -1) {
      final Long _tmpLastModified;
      if (cursor.isNull(_cursorIndexOfLastModified)) {
        _tmpLastModified = null;
      } else {
        _tmpLastModified = cursor.getLong(_cursorIndexOfLastModified);
      }
      _item.setLastModified(_tmpLastModified);
    }
    if (_cursorIndexOfIcon != -1) {
      final String _tmpIcon;
      if (cursor.isNull(_cursorIndexOfIcon)) {
        _tmpIcon = null;
      } else {
        _tmpIcon = cursor.getString(_cursorIndexOfIcon);
      }
      _item.setIcon(_tmpIcon);
    }
    // Uses the same rule as findByName: any nonzero integer is true.
    if (_cursorIndexOfBookmark != -1) {
      final boolean _tmpBookmark;
      final int _tmp;
      _tmp = cursor.getInt(_cursorIndexOfBookmark);
      _tmpBookmark = _tmp != 0;
      _item.setBookmark(_tmpBookmark);
    }
    if (_cursorIndexOfId != -1) {
      final int _tmpId;
      _tmpId = cursor.getInt(_cursorIndexOfId);
      _item.setId(_tmpId);
    }
    return _item;
  }
}
