/*
 * A mutable holder for the database list's search text, sort column and sort order, filled in by
 * its constructor and changed through setters. sortAscending is a Boolean and not a boolean, so it
 * can hold null, and code that unboxes it needs to handle that.
 */
package model;

/**
 * The database list's search text, sort column and order, kept across configuration changes.
 */
public class DatabaseSearchModel {
    private String searchString;
    private String sortString;
    private Boolean sortAscending;

    public DatabaseSearchModel(String searchString, String sortString, Boolean sortAscending) {
        this.searchString = searchString;
        this.sortString = sortString;
        this.sortAscending = sortAscending;
    }

    public String getSearchString() {
        return searchString;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    public String getSortString() {
        return sortString;
    }

    public void setSortString(String sortString) {
        this.sortString = sortString;
    }

    public Boolean getSortAscending() {
        return sortAscending;
    }

    public void setSortAscending(Boolean sortAscending) {
        this.sortAscending = sortAscending;
    }
}
