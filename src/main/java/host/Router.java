/*
 * Pairs of getters and setters for the search and sort state kept by the host. The sort order is a
 * Boolean, so it can be null and a caller that unboxes it must allow for that.
 */
package host;

/**
 * The search and sort state that the host activity keeps for the screens: the database list's
 * search text and sort, and the question search.
 */
public interface Router {

    void setDatabaseSortString(String sortString);

    String getQuestionSearchQuery();

    void setQuestionSearchQuery(String query);

    boolean isQuestionBookmarkFilter();

    void setQuestionBookmarkFilter(boolean bookmarkFilter);

    void setDatabaseSearchQuery(String query);

    String getDatabaseSearchQuery();

    String getDatabaseSortString();

    Boolean getSortAscending();

    void setSortAscending(Boolean sortAscending);
}
