// Stand-in for AndroidX Paging 3 (androidx.paging:paging-runtime), which the package registry
// does not serve. Only the members this app uses are here.
package androidx.paging;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A RecyclerView adapter that shows a PagingData and loads its pages as the list is read.
 * <p>
 * submitData starts a refresh: the first page (config.initialLoadSize) is loaded on the source's
 * load executor, then shown on the main thread, replacing the previous items
 * (notifyDataSetChanged). Until then the previous items stay. When a later PagingData of the same
 * Pager arrives (the source was invalidated), the refresh loads around the position last read.
 * getItem(position) loads the next or previous page once position comes within prefetchDistance
 * of either end of the loaded items. With placeholders enabled, getItemCount includes the unloaded rows, for which getItem returns null; reading a row further
 * than jumpThreshold from the loaded ones reloads around it (if the source supports jumping).
 * Pages are never dropped (maxSize is not enforced) and the DiffUtil callback is not used.
 * All methods must be called on the main thread.
 */
public abstract class PagingDataAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final List<Function1<CombinedLoadStates, Unit>> loadStateListeners = new CopyOnWriteArrayList<>();
    private final LifecycleEventObserver lifecycleObserver = (owner, event) -> {
        if (event == Lifecycle.Event.ON_DESTROY) {
            stop();
        }
    };

    private PagingData<T> data;
    /** The source pages are loaded from; null once the submitting lifecycle is destroyed. */
    private PagingSource<Object, T> source;
    private PagingConfig config;
    private Lifecycle lifecycle;
    /** Bumped on every refresh and on stop, so results of older loads are dropped. */
    private int generation;

    private final List<T> items = new ArrayList<>();
    private boolean placeholders;
    private int placeholdersBefore;
    private int placeholdersAfter;
    private Object prevKey;
    private Object nextKey;
    private int lastAccessedPosition = -1;

    private LoadState refreshState = new LoadState.NotLoading();
    private LoadState prependState = new LoadState.NotLoading();
    private LoadState appendState = new LoadState.NotLoading();

    /** The callback is accepted for the real API's sake; refreshes use notifyDataSetChanged. */
    public PagingDataAdapter(DiffUtil.ItemCallback<T> diffCallback) {
    }

    /**
     * Shows pagingData, loading its first page. Loading stops when lifecycle is destroyed.
     */
    @SuppressWarnings("unchecked")
    public final void submitData(Lifecycle lifecycle, PagingData<T> pagingData) {
        if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        attach(lifecycle);
        boolean sameStream = data != null && data.pager != null && data.pager == pagingData.pager;
        data = pagingData;
        source = (PagingSource<Object, T>) pagingData.source;
        config = pagingData.config;
        Object key = null;
        if (sameStream && lastAccessedPosition >= 0) {
            key = source.getRefreshKey(new PagingState<>(lastAccessedPosition, config));
        } else {
            lastAccessedPosition = -1;
        }
        startRefresh(key);
        dispatchLoadStates();
    }

    /** The item at position (null for a placeholder); loads more pages when it nears their end. */
    protected final T getItem(int position) {
        lastAccessedPosition = position;
        loadAround(position);
        return peek(position);
    }

    /** The item at index (null for a placeholder), without loading anything. */
    private T peek(int index) {
        int i = index - placeholdersBefore;
        if (i < 0 || i >= items.size()) {
            return null;
        }
        return items.get(i);
    }

    @Override
    public int getItemCount() {
        return placeholdersBefore + items.size() + placeholdersAfter;
    }

    /** The listener gets the current states at once if data has been submitted, then each change. */
    public final void addLoadStateListener(Function1<CombinedLoadStates, Unit> listener) {
        loadStateListeners.add(listener);
        if (data != null) {
            listener.invoke(currentLoadStates());
        }
    }

    public final void removeLoadStateListener(Function1<CombinedLoadStates, Unit> listener) {
        loadStateListeners.remove(listener);
    }

    private void attach(Lifecycle newLifecycle) {
        if (lifecycle == newLifecycle) {
            return;
        }
        if (lifecycle != null) {
            lifecycle.removeObserver(lifecycleObserver);
        }
        lifecycle = newLifecycle;
        lifecycle.addObserver(lifecycleObserver);
    }

    private void stop() {
        generation++;
        source = null;
        if (lifecycle != null) {
            lifecycle.removeObserver(lifecycleObserver);
            lifecycle = null;
        }
    }

    private void startRefresh(Object key) {
        generation++;
        refreshState = LoadState.Loading.INSTANCE;
        prependState = new LoadState.NotLoading();
        appendState = new LoadState.NotLoading();
        load(new PagingSource.LoadParams.Refresh<>(key, config.initialLoadSize));
    }

    /** Starts the loads that reading position calls for. */
    private void loadAround(int position) {
        if (source == null || source.getInvalid() || !(refreshState instanceof LoadState.NotLoading)) {
            return;
        }
        int loadedStart = placeholdersBefore;
        int loadedEnd = placeholdersBefore + items.size();
        if (placeholders && config.jumpThreshold > 0 && source.getJumpingSupported()
                && (position < loadedStart - config.jumpThreshold || position >= loadedEnd + config.jumpThreshold)) {
            startRefresh(source.getRefreshKey(new PagingState<>(position, config)));
            MAIN.post(this::dispatchLoadStates);
            return;
        }
        boolean started = false;
        if (nextKey != null && appendState instanceof LoadState.NotLoading
                && position >= loadedEnd - config.prefetchDistance) {
            appendState = LoadState.Loading.INSTANCE;
            load(new PagingSource.LoadParams.Append<>(nextKey, config.pageSize));
            started = true;
        }
        if (prevKey != null && prependState instanceof LoadState.NotLoading
                && position < loadedStart + config.prefetchDistance) {
            prependState = LoadState.Loading.INSTANCE;
            load(new PagingSource.LoadParams.Prepend<>(prevKey, config.pageSize));
            started = true;
        }
        if (started) {
            // getItem runs while the RecyclerView binds; listeners hear about it afterwards.
            MAIN.post(this::dispatchLoadStates);
        }
    }

    /** Runs params on the source's load executor and hands the result to the main thread. */
    private void load(PagingSource.LoadParams<Object> params) {
        final int loadGeneration = generation;
        final PagingSource<Object, T> loadSource = source;
        loadSource.loadExecutor().execute(() -> {
            PagingSource.LoadResult<Object, T> result;
            try {
                result = loadSource.load(params);
            } catch (Exception e) {
                // Any exception becomes an Error with no cause, whereas the library's
                // LoadState.Error carries a Throwable.
                result = new PagingSource.LoadResult.Error<>();
            }
            PagingSource.LoadResult<Object, T> loaded = result;
            MAIN.post(() -> onLoaded(loadGeneration, loadSource, params, loaded));
        });
    }

    private void onLoaded(int loadGeneration, PagingSource<Object, T> loadSource,
                          PagingSource.LoadParams<Object> params, PagingSource.LoadResult<Object, T> result) {
        // A result of an older refresh, or of a source already replaced or invalidated (a new
        // PagingData is on its way), is dropped.
        if (loadGeneration != generation || loadSource != source || loadSource.getInvalid()) {
            return;
        }
        // There is no retry() or refresh() as in the library, so after an Error state only a new
        // submitData loads that kind of page again.
        if (result instanceof PagingSource.LoadResult.Error) {
            LoadState error = new LoadState.Error();
            if (params instanceof PagingSource.LoadParams.Refresh) {
                refreshState = error;
            } else if (params instanceof PagingSource.LoadParams.Append) {
                appendState = error;
            } else {
                prependState = error;
            }
        } else {
            PagingSource.LoadResult.Page<Object, T> page = (PagingSource.LoadResult.Page<Object, T>) result;
            if (params instanceof PagingSource.LoadParams.Refresh) {
                showRefresh(page);
            } else {
                insertPage(params instanceof PagingSource.LoadParams.Append, page);
            }
        }
        dispatchLoadStates();
    }

    private void showRefresh(PagingSource.LoadResult.Page<Object, T> page) {
        items.clear();
        items.addAll(page.getData());
        placeholders = config.enablePlaceholders;
        placeholdersBefore = placeholders ? page.getItemsBefore() : 0;
        placeholdersAfter = placeholders ? page.getItemsAfter() : 0;
        prevKey = page.getPrevKey();
        nextKey = page.getNextKey();
        refreshState = new LoadState.NotLoading();
        prependState = new LoadState.NotLoading();
        appendState = new LoadState.NotLoading();
        notifyDataSetChanged();
    }

    private void insertPage(boolean append, PagingSource.LoadResult.Page<Object, T> page) {
        List<T> loaded = page.getData();
        int oldCount = getItemCount();
        int start;
        if (append) {
            start = placeholdersBefore + items.size();
            items.addAll(loaded);
            if (placeholders) {
                placeholdersAfter = page.getItemsAfter();
            }
            nextKey = page.getNextKey();
            appendState = new LoadState.NotLoading();
        } else {
            items.addAll(0, loaded);
            if (placeholders) {
                placeholdersBefore = page.getItemsBefore();
            }
            start = placeholdersBefore;
            prevKey = page.getPrevKey();
            prependState = new LoadState.NotLoading();
        }
        if (!placeholders) {
            notifyItemRangeInserted(start, loaded.size());
        } else if (getItemCount() == oldCount) {
            // The loaded items took the place of placeholders.
            notifyItemRangeChanged(start, loaded.size());
        } else {
            notifyDataSetChanged();
        }
    }

    private CombinedLoadStates currentLoadStates() {
        // Prepend and append states are tracked but never reach listeners, unlike the library,
        // whose CombinedLoadStates reports all three.
        return new CombinedLoadStates(refreshState);
    }

    private void dispatchLoadStates() {
        CombinedLoadStates states = currentLoadStates();
        for (Function1<CombinedLoadStates, Unit> listener : loadStateListeners) {
            // A listener removed by an earlier one during this dispatch is skipped.
            if (loadStateListeners.contains(listener)) {
                listener.invoke(states);
            }
        }
    }
}
