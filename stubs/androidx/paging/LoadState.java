// Stand-in for AndroidX Paging 3 (androidx.paging:paging-common), which the package registry
// does not serve. Only the members this app uses are here.
package androidx.paging;

/**
 * The state of one kind of load (refresh, prepend or append): NotLoading, Loading or Error.
 */
public abstract class LoadState {

    private final boolean endOfPaginationReached;

    LoadState(boolean endOfPaginationReached) {
        this.endOfPaginationReached = endOfPaginationReached;
    }

    /** True when there is nothing more to load in this direction. */
    public final boolean getEndOfPaginationReached() {
        return endOfPaginationReached;
    }

    public static final class NotLoading extends LoadState {
        public NotLoading(boolean endOfPaginationReached) {
            super(endOfPaginationReached);
        }

        @Override
        public String toString() {
            return "NotLoading(endOfPaginationReached=" + getEndOfPaginationReached() + ")";
        }
    }

    public static final class Loading extends LoadState {
        public static final Loading INSTANCE = new Loading();

        private Loading() {
            super(false);
        }

        @Override
        public String toString() {
            return "Loading";
        }
    }

    public static final class Error extends LoadState {
        private final Throwable error;

        public Error(Throwable error) {
            super(false);
            this.error = error;
        }

        @Override
        public String toString() {
            return "Error(" + error + ")";
        }
    }
}
