// Stand-in for AndroidX Paging 3 (androidx.paging:paging-common), which the package registry
// does not serve. Only the members this app uses are here.
package androidx.paging;

/**
 * How a Pager loads: page size, how close to the end of the loaded items the next page is fetched,
 * whether unloaded rows count as null placeholders, the size of the first load, and how far a jump
 * may go before the list reloads around the new position. maxSize is taken but pages are
 * never dropped.
 */
public final class PagingConfig {

    public final int pageSize;
    public final int prefetchDistance;
    public final boolean enablePlaceholders;
    public final int initialLoadSize;
    public final int jumpThreshold;

    public PagingConfig(int pageSize, int prefetchDistance, boolean enablePlaceholders,
                        int initialLoadSize, int maxSize, int jumpThreshold) {
        // Only pageSize is checked; the library also rejects a prefetchDistance of 0 when
        // placeholders are off.
        if (pageSize <= 0) {
            throw new IllegalArgumentException("pageSize must be > 0");
        }
        this.pageSize = pageSize;
        this.prefetchDistance = prefetchDistance;
        this.enablePlaceholders = enablePlaceholders;
        this.initialLoadSize = initialLoadSize;
        this.jumpThreshold = jumpThreshold;
    }
}
