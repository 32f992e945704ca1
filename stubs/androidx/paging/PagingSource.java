// Stand-in for AndroidX Paging 3 (androidx.paging:paging-common), which the package registry
// does not serve. Only the members this app uses are here. Unlike the real class, load is a
// plain blocking method, run on the executor that loadExecutor returns.
package androidx.paging;

import androidx.arch.core.executor.ArchTaskExecutor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Loads pages of data by key. Once invalidated it is never loaded from again: the Pager makes a
 * new one and a new PagingData is emitted.
 */
public abstract class PagingSource<Key, Value> {

    private final AtomicBoolean invalid = new AtomicBoolean(false);
    private final List<Function0<Unit>> invalidatedCallbacks = new CopyOnWriteArrayList<>();

    /** Loads one page. Runs on the loadExecutor, never on the main thread. */
    public abstract LoadResult<Key, Value> load(LoadParams<Key> params);

    /** The key to reload around when a new generation (or a jump) replaces the loaded pages. */
    public abstract Key getRefreshKey(PagingState<Key, Value> state);

    /** Whether the list may reload around a far position instead of loading every page up to it. */
    public boolean getJumpingSupported() {
        return false;
    }

    public final boolean getInvalid() {
        return invalid.get();
    }

    /** Marks this source invalid and runs the invalidated callbacks once. Safe from any thread. */
    public final void invalidate() {
        if (invalid.compareAndSet(false, true)) {
            for (Function0<Unit> callback : invalidatedCallbacks) {
                runOnce(callback);
            }
        }
    }

    /** The callback runs once, on the invalidating thread; at once if already invalid. */
    public final void registerInvalidatedCallback(Function0<Unit> onInvalidatedCallback) {
        invalidatedCallbacks.add(onInvalidatedCallback);
        if (invalid.get()) {
            runOnce(onInvalidatedCallback);
        }
    }

    /** Where load runs. Not in the real API: there load is a suspend function. */
    protected Executor loadExecutor() {
        return ArchTaskExecutor.getIOThreadExecutor();
    }

    private void runOnce(Function0<Unit> callback) {
        if (invalidatedCallbacks.remove(callback)) {
            callback.invoke();
        }
    }

    /** What to load: the key (null for a first refresh), how many items, and in which direction. */
    public abstract static class LoadParams<Key> {
        private final Key key;
        private final int loadSize;

        /**
         * Holds no placeholdersEnabled flag, which the library's LoadParams carries, and takes any
         * key, while the library's Append and Prepend require a non-null one.
         */
        LoadParams(Key key, int loadSize) {
            this.key = key;
            this.loadSize = loadSize;
        }

        public Key getKey() {
            return key;
        }

        public final int getLoadSize() {
            return loadSize;
        }

        /** The first load of a generation, or a reload after a jump. */
        public static final class Refresh<Key> extends LoadParams<Key> {
            public Refresh(Key key, int loadSize) {
                super(key, loadSize);
            }
        }

        /** Loads the items after the loaded ones; the key is the last page's nextKey. */
        public static final class Append<Key> extends LoadParams<Key> {
            public Append(Key key, int loadSize) {
                super(key, loadSize);
            }
        }

        /** Loads the items before the loaded ones; the key is the first page's prevKey. */
        public static final class Prepend<Key> extends LoadParams<Key> {
            public Prepend(Key key, int loadSize) {
                super(key, loadSize);
            }
        }
    }

    /** The outcome of a load: a Page or an Error. */
    public abstract static class LoadResult<Key, Value> {

        LoadResult() {
        }

        /**
         * Carries no throwable, unlike the library's LoadResult.Error, which holds the Throwable
         * that failed the load; nor is there a LoadResult.Invalid here.
         */
        public static final class Error<Key, Value> extends LoadResult<Key, Value> {
        }

        /**
         * Loaded items, the keys of the neighbouring pages (null at either end) and, when known,
         * how many items lie before and after this page (used for placeholders).
         */
        public static final class Page<Key, Value> extends LoadResult<Key, Value> {
            private final List<Value> data;
            private final Key prevKey;
            private final Key nextKey;
            private final int itemsBefore;
            private final int itemsAfter;

            /**
             * No range check on the counts here, unlike the library's Page, which rejects a
             * negative itemsBefore or itemsAfter other than COUNT_UNDEFINED.
             */
            public Page(List<Value> data, Key prevKey, Key nextKey, int itemsBefore, int itemsAfter) {
                this.data = data;
                this.prevKey = prevKey;
                this.nextKey = nextKey;
                this.itemsBefore = itemsBefore;
                this.itemsAfter = itemsAfter;
            }

            public List<Value> getData() {
                return data;
            }

            public Key getPrevKey() {
                return prevKey;
            }

            public Key getNextKey() {
                return nextKey;
            }

            public int getItemsBefore() {
                return itemsBefore;
            }

            public int getItemsAfter() {
                return itemsAfter;
            }
        }
    }
}
