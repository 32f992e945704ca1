// Stand-in for AndroidX Paging 3 (androidx.paging:paging-common), which the package registry
// does not serve. Only the members this app uses are here.
package androidx.paging;

/**
 * What a PagingSource is told when asked for the key to reload around: the position last read
 * from the list (null if none) and the config.
 */
public final class PagingState<Key, Value> {

    private final Integer anchorPosition;
    private final PagingConfig config;

    /**
     * Keeps no loaded pages, unlike the library's PagingState, whose pages back
     * closestItemToPosition.
     */
    PagingState(Integer anchorPosition, PagingConfig config) {
        this.anchorPosition = anchorPosition;
        this.config = config;
    }

    public Integer getAnchorPosition() {
        return anchorPosition;
    }

    public PagingConfig getConfig() {
        return config;
    }
}
