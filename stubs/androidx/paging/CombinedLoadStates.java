// Stand-in for AndroidX Paging 3 (androidx.paging:paging-common), which the package registry
// does not serve. Only the members this app uses are here.
package androidx.paging;

/**
 * The load states a PagingDataAdapter reports to its load-state listeners.
 */
public final class CombinedLoadStates {

    private final LoadState refresh;
    private final LoadState prepend;
    private final LoadState append;

    CombinedLoadStates(LoadState refresh, LoadState prepend, LoadState append) {
        this.refresh = refresh;
        this.prepend = prepend;
        this.append = append;
    }

    /** The state of the first load of the current PagingData (or of a reload after a jump). */
    public LoadState getRefresh() {
        return refresh;
    }

    public LoadState getPrepend() {
        return prepend;
    }

    public LoadState getAppend() {
        return append;
    }

    @Override
    public String toString() {
        return "CombinedLoadStates(refresh=" + refresh + ", prepend=" + prepend
                + ", append=" + append + ")";
    }
}
