/*
 * Implements FontDao on a RoomDatabase, storing FontModel rows in the fontmodel table. The
 * constructor builds reusable statement holders tied to the database. Writes go through the
 * insertion and deletion adapters, each inside its own transaction. Reads run SQL through DBUtil
 * and copy cursor columns into models by hand. List and map fields pass through StringConverter
 * and StringMapConverter as strings in both directions, so the write and read conversions must
 * stay matched. getCategories and searchFonts return observable or paged results that rerun when
 * the fontmodel table changes.
 */
package org.eu.thedoc.fonts.models;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.paging.PagingSource;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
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
import java.util.Map;
import java.util.concurrent.Callable;

import org.eu.thedoc.basemodule.utils.converters.StringConverter;
import org.eu.thedoc.basemodule.utils.converters.StringMapConverter;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FontDaoImpl implements FontDao {

    // Deletes a row by its id alone; the model's other fields play no part.
    private final EntityDeletionOrUpdateAdapter<FontModel> __deletionAdapterOfFontModel;

    // Writes all nine columns with INSERT OR REPLACE, so a model whose id already exists replaces
    // that whole row.
    private final EntityInsertionAdapter<FontModel> __insertionAdapterOfFontModel;

    private final RoomDatabase __db;

    // Prepared once per database and shared, it deletes every row of fontmodel.
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    // All adapters and statements are bound to this database, so their compiled statements live as
    // long as it does.
    public FontDaoImpl(@NonNull final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfFontModel =
                new EntityInsertionAdapter<FontModel>(__db) {
                    @Override
                    protected void bind(@NonNull final SupportSQLiteStatement stmt,
                                        final FontModel value) {
                        // Binding positions 1 to 9 follow the column list in createQuery;
                        // reordering only one side writes values into the wrong columns.
                        if (value.getFamily() == null) {
                            stmt.bindNull(1);
                        } else {
                            stmt.bindString(1, value.getFamily());
                        }
                        // A list is converted to one string before binding; when the converter
                        // returns null the column gets NULL, and jsonToList receives that null
                        // again on reading.
                        final String _tmpVariants = StringConverter.listToJson(value.getVariants());
                        if (_tmpVariants == null) {
                            stmt.bindNull(2);
                        } else {
                            stmt.bindString(2, _tmpVariants);
                        }
                        final String _tmpSubsets = StringConverter.listToJson(value.getSubsets());
                        if (_tmpSubsets == null) {
                            stmt.bindNull(3);
                        } else {
                            stmt.bindString(3, _tmpSubsets);
                        }
                        if (value.getVersion() == null) {
                            stmt.bindNull(4);
                        } else {
                            stmt.bindString(4, value.getVersion());
                        }
                        if (value.getLastModified() == null) {
                            stmt.bindNull(5);
                        } else {
                            stmt.bindString(5, value.getLastModified());
                        }
                        // files is a map, stored in a single string column in the same way.
                        final String _tmpFiles = StringMapConverter.mapToJson(value.getFiles());
                        if (_tmpFiles == null) {
                            stmt.bindNull(6);
                        } else {
                            stmt.bindString(6, _tmpFiles);
                        }
                        if (value.getCategory() == null) {
                            stmt.bindNull(7);
                        } else {
                            stmt.bindString(7, value.getCategory());
                        }
                        if (value.getKind() == null) {
                            stmt.bindNull(8);
                        } else {
                            stmt.bindString(8, value.getKind());
                        }
                        // id is always bound as a number; the nullif in the query is what turns 0
                        // into NULL.
                        stmt.bindLong(9, value.getId());
                    }

                    @NonNull
                    @Override
                    protected String createQuery() {
                        // nullif(?, 0) sends an id of 0 as NULL so the database can fill in the
                        // key; for example a new model with id 0 gets a fresh id, while one with
                        // id 5 replaces row 5 if that row exists.
                        return "INSERT OR REPLACE INTO `FontModel` (`family`,`variants`,`subsets`,`version`,`lastModified`,`files`,`category`,`kind`,`id`) VALUES (?,?,?,?,?,?,?,?,nullif(?, 0))";
                    }
                };
        this.__deletionAdapterOfFontModel =
                new EntityDeletionOrUpdateAdapter<FontModel>(__db) {
                    @Override
                    protected void bind(@NonNull final SupportSQLiteStatement stmt,
                                        final FontModel value) {
                        // Only the id is bound, matching the single placeholder in the DELETE.
                        stmt.bindLong(1, value.getId());
                    }

                    @NonNull
                    @Override
                    protected String createQuery() {
                        return "DELETE FROM `FontModel` WHERE `id` = ?";
                    }
                };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @NonNull
            @Override
            public String createQuery() {
                return "DELETE FROM fontmodel";
            }
        };
    }

    // Reports that no converter instances are needed from the database, because the converters are
    // called through their static methods directly.
    @NonNull
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public int count() {
        // COUNT yields exactly one row even for an empty table, so on an empty table the query
        // itself returns 0.
        final String _sql = "SELECT COUNT(id) FROM fontmodel";
        // The pooled query object must be released after use, which the finally block does after
        // closing the cursor.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor =
                DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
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
    public int delete(final FontModel model) {
        // endTransaction in the finally block rolls the work back if handle throws, because
        // setTransactionSuccessful is then never reached.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Returns the number of rows removed, 0 when no row has the model's id.
            final int _result = __deletionAdapterOfFontModel.handle(model);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int deleteAllModels(final List<FontModel> models) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Deletes each model by id in one transaction and returns the summed count of removed
            // rows; a failure part way undoes all of them.
            final int _result = __deletionAdapterOfFontModel.handleMultiple(models);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public long insert(final FontModel model) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Returns the row id of the inserted or replacing row.
            final long _result = __insertionAdapterOfFontModel.insertAndReturnId(model);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<Long> insertAll(final List<FontModel> models) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Ids come back in the same order as the input list; if any insert fails the whole
            // batch is rolled back.
            final List<Long> _result = __insertionAdapterOfFontModel.insertAndReturnIdsList(models);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public LiveData<List<String>> getCategories() {
        final String _sql = "SELECT DISTINCT category FROM fontmodel";
        // The statement is acquired once and reused for every rerun of the query, so it is
        // released in finalize rather than after each call.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The LiveData reruns the callable whenever the fontmodel table is invalidated; the false
        // flag means the query is not wrapped in a transaction.
        return __db.getInvalidationTracker().createLiveData(new String[]{"fontmodel"}, false, new Callable<List<String>>() {
            @Override
            @Nullable
            public List<String> call() {
                final Cursor _cursor =
                        DBUtil.query(__db, _statement, false, null);
                try {
                    final List<String> _result = new ArrayList<String>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final String _item;
                        // A NULL category is kept as a null entry, so DISTINCT can deliver one
                        // null element among the strings.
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
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public PagingSource<Integer, FontModel> searchFonts(final String query) {
        // The same string is bound to both placeholders; the caller supplies any % wildcards, e.g.
        // "%sans%" to match anywhere in family or category.
        final String _sql = "SELECT * FROM fontmodel WHERE `family` LIKE ? OR category LIKE ? ORDER BY `family` COLLATE NOCASE ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // A null query binds NULL, and LIKE NULL is never true, so the search then returns no
        // rows.
        if (query == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, query);
        }
        _argIndex = 2;
        if (query == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, query);
        }
        // The paging source adds LIMIT and OFFSET to this statement for each page it loads and
        // invalidates itself when fontmodel changes.
        return new LimitOffsetPagingSource<FontModel>(_statement, __db, "fontmodel") {
            @Override
            @NonNull
            protected List<FontModel> convertRows(@NonNull final Cursor cursor) {
                // Column indices are looked up by name for each page, and getColumnIndexOrThrow
                // throws if a column is absent from the result.
                final int _cursorIndexOfFamily = CursorUtil.getColumnIndexOrThrow(cursor, "family");
                final int _cursorIndexOfVariants = CursorUtil.getColumnIndexOrThrow(cursor, "variants");
                final int _cursorIndexOfSubsets = CursorUtil.getColumnIndexOrThrow(cursor, "subsets");
                final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(cursor, "version");
                final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(cursor, "lastModified");
                final int _cursorIndexOfFiles = CursorUtil.getColumnIndexOrThrow(cursor, "files");
                final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(cursor, "category");
                final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(cursor, "kind");
                final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                // Rows are read from the cursor's current position onward, and each row builds a
                // fresh FontModel through its setters.
                final List<FontModel> _result = new ArrayList<FontModel>(cursor.getCount());
                while (cursor.moveToNext()) {
                    final FontModel _item;
                    _item = new FontModel();
                    final String _tmpFamily;
                    if (cursor.isNull(_cursorIndexOfFamily)) {
                        _tmpFamily = null;
                    } else {
                        _tmpFamily = cursor.getString(_cursorIndexOfFamily);
                    }
                    _item.setFamily(_tmpFamily);
                    final List<String> _tmpVariants;
                    final String _tmp;
                    if (cursor.isNull(_cursorIndexOfVariants)) {
                        _tmp = null;
                    } else {
                        _tmp = cursor.getString(_cursorIndexOfVariants);
                    }
                    // Stored strings are turned back into a list, and later a map, with the same
                    // converters used when writing.
                    _tmpVariants = StringConverter.jsonToList(_tmp);
                    _item.setVariants(_tmpVariants);
                    final List<String> _tmpSubsets;
                    final String _tmp_1;
                    if (cursor.isNull(_cursorIndexOfSubsets)) {
                        _tmp_1 = null;
                    } else {
                        _tmp_1 = cursor.getString(_cursorIndexOfSubsets);
                    }
                    _tmpSubsets = StringConverter.jsonToList(_tmp_1);
                    _item.setSubsets(_tmpSubsets);
                    final String _tmpVersion;
                    if (cursor.isNull(_cursorIndexOfVersion)) {
                        _tmpVersion = null;
                    } else {
                        _tmpVersion = cursor.getString(_cursorIndexOfVersion);
                    }
                    _item.setVersion(_tmpVersion);
                    final String _tmpLastModified;
                    if (cursor.isNull(_cursorIndexOfLastModified)) {
                        _tmpLastModified = null;
                    } else {
                        _tmpLastModified = cursor.getString(_cursorIndexOfLastModified);
                    }
                    _item.setLastModified(_tmpLastModified);
                    final Map<String, String> _tmpFiles;
                    final String _tmp_2;
                    if (cursor.isNull(_cursorIndexOfFiles)) {
                        _tmp_2 = null;
                    } else {
                        _tmp_2 = cursor.getString(_cursorIndexOfFiles);
                    }
                    _tmpFiles = StringMapConverter.jsonToMap(_tmp_2);
                    _item.setFiles(_tmpFiles);
                    final String _tmpCategory;
                    if (cursor.isNull(_cursorIndexOfCategory)) {
                        _tmpCategory = null;
                    } else {
                        _tmpCategory = cursor.getString(_cursorIndexOfCategory);
                    }
                    _item.setCategory(_tmpCategory);
                    final String _tmpKind;
                    if (cursor.isNull(_cursorIndexOfKind)) {
                        _tmpKind = null;
                    } else {
                        _tmpKind = cursor.getString(_cursorIndexOfKind);
                    }
                    _item.setKind(_tmpKind);
                    final int _tmpId;
                    // id is read as an int, while the insert binds it as a long.
                    _tmpId = cursor.getInt(_cursorIndexOfId);
                    _item.setId(_tmpId);
                    _result.add(_item);
                }
                return _result;
            }
        };
    }

}
