// Stand-in for AndroidX Paging 3 (androidx.paging:paging-common), which the package registry
// does not serve. Only the members this app uses are here.
package androidx.paging;

/**
 * The load states a PagingDataAdapter reports to its load-state listeners.
 */
public final class CombinedLoadStates {

    /**
     * The library's CombinedLoadStates also holds prepend, append, source and mediator states;
     * this one holds only refresh.
     */
    private final LoadState refresh;

    CombinedLoadStates(LoadState refresh) {
        this.refresh = refresh;
    }

    /** The state of the first load of the current PagingData (or of a reload after a jump). */
    public LoadState getRefresh() {
        return refresh;
    }
}
