// Stand-in for AndroidX Paging 3 (androidx.paging:paging-runtime), which the package registry
// does not serve. Only the members this app uses are here.
package androidx.paging;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import kotlin.Unit;

/**
 * Turns a Pager into LiveData.
 */
public final class PagingLiveData {

    private PagingLiveData() {
    }

    /**
     * LiveData that emits a PagingData for the Pager's first source once observed, and a new one
     * (from a new source) each time the current source is invalidated. An invalidation while no
     * observer is active is caught up with when one becomes active.
     */
    public static <Key, Value> LiveData<PagingData<Value>> getLiveData(Pager<Key, Value> pager) {
        return new PagerLiveData<>(pager);
    }

    private static final class PagerLiveData<Key, Value> extends LiveData<PagingData<Value>> {
        private static final Handler MAIN = new Handler(Looper.getMainLooper());

        private final Pager<Key, Value> pager;
        /** The source of the latest emission; touched on the main thread only. */
        private PagingSource<?, Value> current;

        PagerLiveData(Pager<Key, Value> pager) {
            this.pager = pager;
        }

        @Override
        protected void onActive() {
            if (current == null || current.getInvalid()) {
                emitNewGeneration();
            }
        }

        private void emitNewGeneration() {
            PagingData<Value> data = pager.newGeneration();
            PagingSource<?, Value> source = data.source;
            current = source;
            // Room invalidates on its own background thread; the new generation is made on main.
            source.registerInvalidatedCallback(() -> {
                MAIN.post(() -> onInvalidated(source));
                return Unit.INSTANCE;
            });
            setValue(data);
        }

        private void onInvalidated(PagingSource<?, Value> source) {
            if (source == current && hasActiveObservers()) {
                emitNewGeneration();
            }
        }
    }
}
