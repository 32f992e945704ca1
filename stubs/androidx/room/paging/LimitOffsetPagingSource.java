// Stand-in for androidx.room:room-paging 2.6.1, which the package registry does not serve.
// Room's annotation processor generates DAO code that subclasses this for methods returning
// PagingSource<Integer, T>, overriding convertRows.
package androidx.room.paging;

import android.database.Cursor;

import androidx.paging.PagingSource;
import androidx.paging.PagingState;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Pages a Room query by position: keys are row offsets. Each load counts the query's rows and
 * reads one page as SELECT * FROM (query) LIMIT ? OFFSET ?, in one transaction on the database's
 * query executor, so placeholders can be shown for the rows not loaded. The source invalidates
 * itself when one of the given tables changes.
 */
public abstract class LimitOffsetPagingSource<T> extends PagingSource<Integer, T> {

    private final RoomSQLiteQuery sourceQuery;
    private final String sql;
    private final RoomDatabase db;
    private final InvalidationTracker.Observer observer;
    private final AtomicBoolean observerRegistered = new AtomicBoolean(false);

    /** The query is kept, not copied: the generated code hands it over and never releases it. */
    protected LimitOffsetPagingSource(RoomSQLiteQuery sourceQuery, RoomDatabase db, String... tables) {
        this.sourceQuery = sourceQuery;
        this.sql = stripTrailingSemicolons(sourceQuery.getSql());
        this.db = db;
        this.observer = new InvalidationTracker.Observer(tables) {
            @Override
            public void onInvalidated(Set<String> changedTables) {
                invalidate();
            }
        };
    }

    protected LimitOffsetPagingSource(SupportSQLiteQuery supportSQLiteQuery, RoomDatabase db, String... tables) {
        this(RoomSQLiteQuery.copyFrom(supportSQLiteQuery), db, tables);
    }

    /** Maps the rows of one page; the cursor is closed afterwards. */
    protected abstract List<T> convertRows(Cursor cursor);

    @Override
    public LoadResult<Integer, T> load(LoadParams<Integer> params) {
        // Registered on the first load, off the main thread, as adding an observer may touch the
        // database. The tracker keeps it weakly, so a source nobody holds is let go.
        if (observerRegistered.compareAndSet(false, true)) {
            db.getInvalidationTracker().addWeakObserver(observer);
        }
        // A load that runs after the source was invalidated still returns a Page here; the
        // library's version returns LoadResult.Invalid from such a non-initial load.
        LoadResult<Integer, T> result = db.runInTransaction(() -> loadPage(params));
        // Notices writes whose invalidation has not been delivered yet.
        db.getInvalidationTracker().refreshVersionsSync();
        return result;
    }

    /** Reloads so that the position last read is in the middle of the first page. */
    @Override
    public Integer getRefreshKey(PagingState<Integer, T> state) {
        Integer anchorPosition = state.getAnchorPosition();
        if (anchorPosition == null) {
            return null;
        }
        return Math.max(0, anchorPosition - state.getConfig().initialLoadSize / 2);
    }

    @Override
    public boolean getJumpingSupported() {
        return true;
    }

    @Override
    protected Executor loadExecutor() {
        return db.getQueryExecutor();
    }

    private LoadResult<Integer, T> loadPage(LoadParams<Integer> params) {
        // Counts the rows on every load; the library's LimitOffsetPagingSource counts once on a
        // source's first load and reuses that count for later appends and prepends.
        int itemCount = queryItemCount();
        int key = params.getKey() == null ? 0 : params.getKey();
        int limit = params.getLoadSize();
        int offset;
        if (params instanceof LoadParams.Prepend) {
            limit = Math.min(limit, key);
            offset = key - limit;
        } else if (params instanceof LoadParams.Append) {
            offset = key;
        } else {
            // A refresh past the end (rows were deleted) loads the last page instead.
            offset = key >= itemCount ? Math.max(0, itemCount - limit) : key;
        }

        List<T> data = queryPage(limit, offset);
        int nextPosition = offset + data.size();
        Integer prevKey = offset <= 0 || data.isEmpty() ? null : offset;
        Integer nextKey = data.isEmpty() || data.size() < limit || nextPosition >= itemCount
                ? null : nextPosition;
        return new LoadResult.Page<>(data, prevKey, nextKey, offset, Math.max(0, itemCount - nextPosition));
    }

    private int queryItemCount() {
        RoomSQLiteQuery countQuery = RoomSQLiteQuery.acquire(
                "SELECT COUNT(*) FROM ( " + sql + " )", sourceQuery.getArgCount());
        countQuery.copyArgumentsFrom(sourceQuery);
        Cursor cursor = db.query(countQuery);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
            countQuery.release();
        }
    }

    private List<T> queryPage(int limit, int offset) {
        int argCount = sourceQuery.getArgCount();
        RoomSQLiteQuery pageQuery = RoomSQLiteQuery.acquire(
                "SELECT * FROM ( " + sql + " ) LIMIT ? OFFSET ?", argCount + 2);
        pageQuery.copyArgumentsFrom(sourceQuery);
        pageQuery.bindLong(argCount + 1, limit);
        pageQuery.bindLong(argCount + 2, offset);
        Cursor cursor = db.query(pageQuery);
        try {
            return convertRows(cursor);
        } finally {
            cursor.close();
            pageQuery.release();
        }
    }

    private static String stripTrailingSemicolons(String sql) {
        String trimmed = sql.trim();
        while (trimmed.endsWith(";")) {
            trimmed = trimmed.substring(0, trimmed.length() - 1).trim();
        }
        return trimmed;
    }
}
