/*
 * A mutable holder that pairs a search query string with a single boolean flag, both set in the
 * constructor and changed through setters. The flag is stored and read under the name
 * sortAscending.
 */
package model;

/**
 * The question search: its text and whether only bookmarked questions show.
 */
public class QuestionSearchModel {
    private String searchQuery;
    private boolean sortAscending;

    public QuestionSearchModel(String searchQuery, boolean sortAscending) {
        this.searchQuery = searchQuery;
        this.sortAscending = sortAscending;
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    public boolean isSortAscending() {
        return sortAscending;
    }

    public void setSortAscending(boolean sortAscending) {
        this.sortAscending = sortAscending;
    }
}
