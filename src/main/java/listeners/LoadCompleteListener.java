/*
 * A single callback with no arguments.
 */
package listeners;

/**
 * Told once when the first load of a list has finished.
 */
public interface LoadCompleteListener {
    void onLoadComplete();
}
