// Stand-in for AndroidX Paging 3 (androidx.paging:paging-common), which the package registry
// does not serve. Only the members this app uses are here.
package androidx.paging;

/**
 * One generation of paged data: a PagingSource with the config to load it by, handed to
 * PagingDataAdapter.submitData, which does the loading. A PagingData may be submitted to more
 * than one adapter; each loads on its own.
 */
public final class PagingData<T> {

    final PagingSource<?, T> source;
    final PagingConfig config;
    /** The Pager that made this; a later PagingData of the same Pager reloads around the same position. */
    final Pager<?, T> pager;

    /**
     * Lacks the library's PagingData.empty() and PagingData.from(list); only a Pager makes one
     * here.
     */
    PagingData(PagingSource<?, T> source, PagingConfig config, Pager<?, T> pager) {
        this.source = source;
        this.config = config;
        this.pager = pager;
    }
}
