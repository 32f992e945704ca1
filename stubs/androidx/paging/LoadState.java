// Stand-in for AndroidX Paging 3 (androidx.paging:paging-common), which the package registry
// does not serve. Only the members this app uses are here.
package androidx.paging;

/**
 * The state of one kind of load (refresh, prepend or append): NotLoading, Loading or Error.
 */
public abstract class LoadState {

    LoadState() {
    }

    public static final class NotLoading extends LoadState {
    }

    public static final class Loading extends LoadState {
        public static final Loading INSTANCE = new Loading();

        private Loading() {
        }
    }

    /**
     * Holds no Throwable, unlike the library's LoadState.Error, which carries the failure as
     * error.
     */
    public static final class Error extends LoadState {
    }
}
