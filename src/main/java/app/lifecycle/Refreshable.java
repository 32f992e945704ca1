/*
 * Declares a single refresh operation, with no arguments and no result.
 */
package app.lifecycle;

public interface Refreshable {

    void refresh();
}
