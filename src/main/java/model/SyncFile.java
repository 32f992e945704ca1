/*
 * Describes one file that differs between the two sides of a sync. Its name, path, kind and size
 * are fixed once built, while both modification times and the decision can be changed after it is
 * made. The constructor takes the starting decision, which may be UNDECIDED, and setDecision
 * replaces it.
 */
package model;

/**
 * A database or image that differs between the device and Dropbox. The path is relative to the
 * files dir and to the Dropbox root, e.g. "MyDB" or "Media/MyDB/IMG_1.png"; times are epoch
 * milliseconds, 0 where that side has no copy.
 */
public class SyncFile {

    /**
     * Tells whether the path names a whole database file or one image of a media folder.
     */
    public enum FileKind {
        DATABASE, IMAGE
    }

    /**
     * The side whose copy wins: CLIENT uploads, SERVER downloads.
     */
    public enum SyncDecision {
        CLIENT, SERVER, UNDECIDED
    }

    private final String name;
    private final String path;
    private final FileKind kind;
    private long clientModified;
    private long serverModified;
    /**
     * Set once in the constructor; there is no getter for it.
     */
    private final long size;
    private SyncDecision decision;

    public SyncFile(String name, String path, FileKind kind, long clientModified, long serverModified, long size, SyncDecision decision) {
        this.name = name;
        this.path = path;
        this.kind = kind;
        this.clientModified = clientModified;
        this.serverModified = serverModified;
        this.size = size;
        this.decision = decision;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public FileKind getKind() {
        return kind;
    }

    public long getClientModified() {
        return clientModified;
    }

    public void setClientModified(long clientModified) {
        this.clientModified = clientModified;
    }

    public long getServerModified() {
        return serverModified;
    }

    public void setServerModified(long serverModified) {
        this.serverModified = serverModified;
    }

    public SyncDecision getDecision() {
        return decision;
    }

    public void setDecision(SyncDecision decision) {
        this.decision = decision;
    }
}
