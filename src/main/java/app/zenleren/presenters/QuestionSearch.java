package app.zenleren.presenters;

import androidx.annotation.WorkerThread;
import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.paging.Pager;
import androidx.paging.PagingConfig;
import androidx.paging.PagingData;
import androidx.paging.PagingLiveData;
import androidx.paging.PagingSource;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import logging.Log2;

import java.util.Arrays;
import java.util.List;

import org.eu.thedoc.shelper.zenleren.models.question.Question;
import org.eu.thedoc.shelper.zenleren.utils.database.AppDatabase;

/**
 * Search presenter for questions that makes database requests based on search parameters using
 * the Android Paging library
 */
public class QuestionSearch
{

	/**
	 * Pages of 20, prefetch distance 60, placeholders on and a first load of 60. maxSize
	 * Integer.MAX_VALUE means pages are never dropped, and the jump threshold is 200.
	 */
	private final PagingConfig                    pagingConfig = new PagingConfig(20, 60, true, 60, Integer.MAX_VALUE, 200);
	private final MutableLiveData<SearchQuery>    queryParams  = new MutableLiveData<>();

	/**
	 * Null until startSearch runs. Each startSearch replaces it, so observers must subscribe again
	 * afterwards.
	 */
	public LiveData<PagingData<Question>> pagedResults;

	private AppDatabase db;
	private String      searchText;
	private boolean     bookmarkFilter;

	/**
	 * Create a {@link PagingSource} for search engine
	 *
	 * @param db             Database to Search
	 * @param bookmarkFilter Boolean value for search parameter
	 * @return Paging datasource
	 */
	private PagingSource<Integer, Question> createSource(AppDatabase db, String searchText, boolean bookmarkFilter)
	{
		// This is placed after the closing parenthesis, so the bookmark filter applies to both
		// LIKE branches.
		String bookmarkQuery = bookmarkFilter ? " AND bookmark = 1 " : "";
		// The search text is bound as an argument instead of being written into the SQL
		String where = String.format("SELECT * FROM contacts WHERE " +
				"(NULLIF(question, '') IS NOT NULL AND NULLIF(answer, '') IS NOT NULL AND (question LIKE ? OR answer LIKE ?)) %1$s ORDER BY _id\n", bookmarkQuery);
		// '%' and '_' inside searchText still act as LIKE wildcards, and a null searchText becomes
		// the literal "null". For example, "cell" binds "%cell%" to both placeholders.
		String pattern = "%" + searchText + "%";
		SupportSQLiteQuery rawQuery = new SimpleSQLiteQuery(where, new Object[]{pattern, pattern});
		// Logs the SQL with its placeholders; the bound pattern is not part of it.
		Log2.log("SQL: %s", rawQuery.getSql());
		return db.getQuestionDao().queryPaged(rawQuery);
	}

	@WorkerThread
	public static List<Question> searchQuestions(final AppDatabase db, final String query)
	{
		// An unpaged search with the same %…% wrapping; the caller's thread waits for the list.
		final String queryConvert = "%" + query + "%";
		return db.getQuestionDao().searchQuestions(queryConvert);
	}

	private PagingSource sourceFor(SearchQuery query)
	{
		return createSource(SearchQuery.getDatabase(query), SearchQuery.getSearchText(query), SearchQuery.getBookmarksOnly(query));
	}

	/**
	 * Creates a new paged list with new database and query data
	 * @param query Query parameters
	 * @return Searched data list
	 */
	public LiveData<PagingData<Question>> pagedLiveData(SearchQuery query)
	{
		// Pager calls the factory again after each invalidation, so a fresh PagingSource is built
		// each time from the same query.
		return PagingLiveData.getLiveData(
				new Pager<>(pagingConfig, () -> sourceFor(query)));
	}

	/**
	 * Initial paged search operation
	 * @param db             Database to search
	 * @param searchText     Search parameter
	 * @param bookmarkFilter Search parameter
	 */
	public void startSearch(AppDatabase db, String searchText, boolean bookmarkFilter)
	{
		postQuery(db, searchText, bookmarkFilter);
		// postQuery runs first, so queryParams already holds a value when switchMap attaches. Each
		// later SearchQuery swaps in a new paged stream.
		pagedResults = Transformations.switchMap(queryParams,
				(Function<SearchQuery, LiveData<PagingData<Question>>>) this::pagedLiveData);
	}

	/**
	 * Toggles bookmark search parameter
	 *
	 * @return Updated bookmark search parameter
	 */
	public boolean toggleBookmarkFilter()
	{
		// Flips the last posted state, and postQuery stores the new one, so repeated calls
		// alternate. db and searchText stay null until startSearch or postQuery has run.
		final boolean newState = !bookmarkFilter;
		postQuery(db, searchText, newState);
		return newState;
	}


	/**
	 * Change search query
	 *
	 * @param searchText Search for question or answer
	 */
	public void setSearchText(String searchText)
	{
		postQuery(db, searchText, bookmarkFilter);
	}

	/**
	 * Set search query
	 *
	 * @param searchText     Search parameter
	 * @param bookmarkFilter Search parameter
	 */
	public void setSearchQuery(String searchText, boolean bookmarkFilter)
	{
		postQuery(db, searchText, bookmarkFilter);
	}

	/**
	 * A new search shows every question, not only the bookmarked ones.
	 */
	public boolean getDefaultBookmarkFilter()
	{
		return false;
	}

	public void postQuery(AppDatabase db, String searchText, boolean bookmarkFilter)
	{
		this.db = db;
		this.searchText = searchText;
		this.bookmarkFilter = bookmarkFilter;
		// LiveData.setValue must run on the main thread, so every setter here must too.
		this.queryParams.setValue(new SearchQuery(db, searchText, bookmarkFilter));
	}

	/**
	 * Search query parameter
	 */
	private static final class SearchQuery
	{

		private final AppDatabase db;
		private final String      searchText;
		private final boolean     bookmarkFilter;

		private SearchQuery(AppDatabase db, String searchText, boolean bookmarkFilter)
		{
			this.db = db;
			this.searchText = searchText;
			this.bookmarkFilter = bookmarkFilter;
		}

		
		
		static boolean getBookmarksOnly(SearchQuery query) {return query.bookmarkFilter;}

		
		
		static AppDatabase getDatabase(SearchQuery query) {return query.db;}

		
		
		static String getSearchText(SearchQuery query) {return query.searchText;}
		/**
		 * Two queries are equal when db, searchText and bookmarkFilter are all equal. hashCode and
		 * toString use the same array, in the same order.
		 */
		private boolean sameFields(final Object o) {
		    return this == o || o != null && this.getClass() == o.getClass() && Arrays.equals(this.fieldValues(), ((SearchQuery) o).fieldValues());
		}
		private Object[] fieldValues() {
		    return new Object[]{this.db, this.searchText, this.bookmarkFilter};
		}

        /**
         * Use this object's fields to compute a
         * hash code for this object.
         *
         * @return this object's hash code
         */
        public final int hashCode() {
		    return ObjectHash.hash(SearchQuery.class , fieldValues());
		}

        /**
         * Returns the class's simple name followed by the string representation of the
         * fields of this object.
         *
         * @return this object's {@code toString} representation.
         */
        public final String toString() {
		    // "a;b;c" labels db, searchText and bookmarkFilter, in fieldValues order.
		    return ObjectToString.format(fieldValues(), SearchQuery.class, "a;b;c");
		}
		/**
	     * Indicates whether some other object is "equal to" this
	     * object. The objects are equal if they are of the same class
	     * and their fields are equal.
	     *
	     * @param o the object with which to compare
	     * @return {@code true} if this object is the same as the o
	     * argument; {@code false} otherwise.
	     */
	    @Override
	    public final boolean equals(Object o) {
	        return sameFields(o);
	    }
	}
}
