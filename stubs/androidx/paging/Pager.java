// Stand-in for AndroidX Paging 3 (androidx.paging:paging-common), which the package registry
// does not serve. Only the members this app uses are here.
package androidx.paging;

import kotlin.jvm.functions.Function0;

/**
 * Makes a new PagingSource from the factory for every generation: at the start, and each time the
 * current source is invalidated. Turn it into a stream with PagingLiveData.getLiveData.
 */
public final class Pager<Key, Value> {

    /**
     * Unlike the library's Pager, this one has no flow property.
     */
    final PagingConfig config;
    private final Function0<? extends PagingSource<Key, Value>> pagingSourceFactory;

    public Pager(PagingConfig config, Function0<? extends PagingSource<Key, Value>> pagingSourceFactory) {
        this.config = config;
        this.pagingSourceFactory = pagingSourceFactory;
    }

    PagingData<Value> newGeneration() {
        return new PagingData<>(pagingSourceFactory.invoke(), config, this);
    }
}
