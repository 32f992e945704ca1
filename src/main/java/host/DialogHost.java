/*
 * One callback that reports a working flag and an isEmpty flag.
 */
package host;

/**
 * The host activity, told when the database sync starts and ends.
 */
public interface DialogHost {

    void onSyncStateChanged(boolean isWorking, boolean isEmpty);
}
