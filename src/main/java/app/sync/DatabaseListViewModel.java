/*
 * Turns a search text, a sort label and a direction into a Room paged query over databasemodel,
 * and exposes the pages as LiveData. search wires pagedResults to a switchMap over the sortQuery
 * LiveData. Every new SortQuery set by search or updateSort then makes liveDataFor build a fresh
 * Pager, whose factory builds the SQL through buildPagingSource. updateSort only reaches
 * pagedResults after search has run once.
 */
package app.sync;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.paging.Pager;
import androidx.paging.PagingConfig;
import androidx.paging.PagingData;
import androidx.paging.PagingLiveData;
import androidx.paging.PagingSource;
import androidx.sqlite.db.SimpleSQLiteQuery;

import logging.Log2;
import sg.DatabaseModel;
import sg.DatabaseModelDao;
import preferences.PrefStore;

/*
 * Builds the paged list of databases, filtered by name and sorted by the chosen column
 */
public class DatabaseListViewModel {
    private final DatabaseModelDao databaseModelDao;
    private final PagingConfig pagingConfig;
    public LiveData<PagingData<DatabaseModel>> pagedResults;
    private final MutableLiveData<SortQuery> sortQuery = new MutableLiveData<>();
    private final boolean showBookmarkedFirst;

    public DatabaseListViewModel(PrefStore prefStore ,DatabaseModelDao databaseModelDao) {
        // Read once at construction, so a later change to this preference takes effect only in a
        // new instance.
        this.showBookmarkedFirst = prefStore.getBoolean("prefs_databases_show_bookmarked_notes_top",true);
        // In order: page size 20, prefetch distance 40, placeholders on, initial load 20, at most
        // 200 items held, jump threshold 200.
        this.pagingConfig = new PagingConfig(20, 40, true, 20, 200, 200);
        this.databaseModelDao = databaseModelDao;
    }


    /**
     * Example, spacing aside: query "ab", column rows and reverse true give SELECT * FROM
     * databasemodel WHERE name LIKE ? ORDER BY rows COLLATE NOCASE DESC, with "%ab%" bound. An
     * empty query with bookmarks first gives ORDER BY bookmark DESC , name COLLATE NOCASE ASC and
     * no bind args.
     */
    private PagingSource<Integer, DatabaseModel> buildPagingSource(String query ,
                                                                   String sortCol , Boolean isReverse) {
        // Bookmarked entries go first only when no search query is given
        boolean isSortBookmark = query.isEmpty() &&  showBookmarkedFirst;

        var stringBuilder = new StringBuilder() ;

        stringBuilder.append("SELECT * FROM databasemodel");

        if (!query.isEmpty()) {
            stringBuilder.append(" WHERE ")
                    .append(" name ")
                    .append(" LIKE ")
                    .append("?");
        }
        // sortCol is concatenated into the SQL rather than bound, so it must be a column name.
        // liveDataFor only ever passes name, lastModified or rows.
        stringBuilder
                .append(" ORDER BY ")
                .append(isSortBookmark ? " bookmark DESC , " : "")
                .append(sortCol)
                .append(" COLLATE NOCASE ")
                .append(isReverse ? " DESC " : " ASC ");

        // The search text is bound as a parameter and wrapped in % on both sides, so it matches
        // anywhere in the name. A % or _ typed by the user still acts as a wildcard.
        Object[] bindArgs = query.isEmpty() ? new Object[0] : new Object[]{"%" + query + "%"};
        SimpleSQLiteQuery simpleSQLiteQuery = new SimpleSQLiteQuery(stringBuilder.toString(), bindArgs);
        Log2.debug("SQL: %s",simpleSQLiteQuery.getSql());
        return this.databaseModelDao.pagedQuery(simpleSQLiteQuery);
    }

    private PagingSource createPagingSource(SortQuery sortQuery , String sortCol) {
        return buildPagingSource(sortQuery.getQuery() ,sortCol ,sortQuery.isReverse());
    }


    /**
     * Maps the user-facing label to a column, ignoring case. Any label other than the three listed
     * falls back to name.
     */
    private LiveData<PagingData<DatabaseModel>> liveDataFor(SortQuery sortQuery) {
        String sortCol = "name";
        String sortBy = sortQuery.getSortColumn();

        if (sortBy.equalsIgnoreCase("name")){
            sortCol = "name";
        } else if (sortBy.equalsIgnoreCase("last modified")) {
            sortCol = "lastModified";
        } else if (sortBy.equalsIgnoreCase("rows")) {
            sortCol = "rows";
        }
        Log2.debug("Sorting %s , Reverse %s, Query %s",sortCol,sortQuery.isReverse(),sortQuery.getQuery());
        // Copied into an effectively final local so that the factory lambda can capture it.
        String selectedCol = sortCol;
        // The factory lambda runs again whenever the paging source is invalidated, and it rebuilds
        // the same query each time.
        return PagingLiveData.getLiveData(
                new Pager<>(pagingConfig, () -> createPagingSource(sortQuery ,selectedCol))
        );
    }

    public void search(String query ,String sortCol ,boolean isReverse) {
        // The field is reassigned here, so observers must subscribe to pagedResults after this
        // call.
        pagedResults = Transformations.switchMap(sortQuery, this::liveDataFor);
        sortQuery.setValue(new SortQuery(query  ,sortCol , isReverse));
    }

    public void updateSort(String query,String sortCol, boolean reverse) {
        this.sortQuery.setValue(new SortQuery(query, sortCol, reverse));
    }

    /**
     * Immutable snapshot of one search request, emitted through the sortQuery LiveData.
     */
    private static class SortQuery {
        private final String query , sortColumn;
        private final boolean reverse;

        public SortQuery(String query, String sortColumn, boolean reverse) {
            this.query = query;
            this.sortColumn = sortColumn;
            this.reverse = reverse;
        }

        String getQuery() {
            return query;
        }

        boolean isReverse() {
            return reverse;
        }

        String getSortColumn() {
            return sortColumn;
        }
    }
}
