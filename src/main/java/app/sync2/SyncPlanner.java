/*
 * Starts when start() runs synchronize on the inherited executorService, and results reach
 * listeners through the inherited executor. synchronize builds two lists: one from local databases
 * and media, and one from the server root and /Media. It marks each entry CLIENT or SERVER in two
 * passes, drops the undecided entries, and merges the lists, keeping the client entry when paths
 * are equal. The merged list is reported as synced, or as a conflict when the local metadata
 * marker is missing.
 */
package app.sync2;

import android.content.Context;
import android.net.TrafficStats;

import com.dropbox.core.DbxException;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import logging.Log2;

import app.database.DataManager;
import app.sync.DatabaseFileLister;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderErrorException;
import com.dropbox.core.v2.files.Metadata;

import model.SyncFile;

import org.eu.thedoc.basemodule.common.ListenerRegistry;
import org.eu.thedoc.shelper.zenleren.utils.FileUtils;
import org.eu.thedoc.shelper.zenleren.utils.database.AppDatabase;

import timestamps.LogDao;

/**
 * Compares the client files with the server files, decides for each which side
 * is newer and reports the result to its listeners.
 */
public class SyncPlanner extends ListenerRegistry<SyncPlanner.SyncPlannerListener> {

    private final Context context;
    private final DbxClientV2 dropboxClient;
    private final DatabaseFileLister localFiles;
    private final File dbDir;
    private final File mediaDir;

    public SyncPlanner(Context context, DbxClientV2 dropboxClient) {
        this.context = context;
        this.dropboxClient = dropboxClient;
        this.localFiles = new DatabaseFileLister(context);
        this.dbDir = new File(context.getFilesDir(), "//DB//");
        this.mediaDir = new File(context.getFilesDir(), "//Media//");
    }

    /**
     * Each local database that opens becomes one entry. Its name serves as both name and path, so
     * it matches a server root file with the same name. Its client slot holds the log's
     * last-modified time, not the file time, and its server slot holds 0. Files whose database
     * returns null are left out.
     */
    private ArrayList<SyncFile> listClientDatabases() {
        File[] files = localFiles.listDatabaseFiles();
        ArrayList<SyncFile> clientFiles = new ArrayList<>();
        if (files != null && files.length > 0) {
            for (File file : files) {
                AppDatabase database = DataManager.openDatabase(context, file.getName());
                if (database != null) {
                    LogDao logDao = database.getLogDao();
                    SyncFile syncFile =
                            new SyncFile(
                                    file.getName(),
                                    file.getName(),
                                    SyncFile.FileKind.DATABASE,
                                    logDao.getLastModified(),
                                    0L,
                                    file.length(),
                                    SyncFile.SyncDecision.UNDECIDED);
                    clientFiles.add(syncFile);
                }
            }
        }
        return clientFiles;
    }

    /**
     * Only one level of subfolders under Media is scanned. Files lying directly in Media, or
     * deeper than one level, are not listed. Paths take the form Media/folder/name, the same form
     * the server listing produces.
     */
    private ArrayList<SyncFile> listClientMedia() {
        ArrayList<SyncFile> mediaFiles = new ArrayList<>();
        File[] mediaDirs = mediaDir.listFiles();

        if (mediaDirs != null && mediaDirs.length > 0) {
            for (File dir : mediaDirs) {
                if (dir.isDirectory()) {
                    File[] files = dir.listFiles();
                    if (files != null && files.length > 0) {
                        for (File file : files) {
                            if (file.isFile()) {
                                SyncFile syncFile =
                                        new SyncFile(
                                                file.getName(),
                                                "Media/" + dir.getName() + "/" + file.getName(),
                                                SyncFile.FileKind.IMAGE,
                                                file.lastModified(),
                                                0,
                                                file.length(),
                                                SyncFile.SyncDecision.UNDECIDED);
                                mediaFiles.add(syncFile);
                            }
                        }
                    }
                }
            }
        }
        return mediaFiles;
    }

    /**
     * Lists the server root. A listing error is logged and treated as an empty listing; other
     * failures, such as an invalid token or an unreachable server, reach the caller.
     */
    private ArrayList<SyncFile> listServerDatabases(DbxClientV2 client) throws DbxException {
        // Only the root folder is listed, without recursion. Every file there that passes the name
        // filter is treated as a DATABASE entry, whatever its extension.
        ArrayList<SyncFile> files = new ArrayList<>();
        List<Metadata> list;

        try {
            TrafficStats.setThreadStatsTag(0xf0);
            list = client.files().listFolder("").getEntries();
        } catch (ListFolderErrorException dbxException) {
            Log2.error(dbxException);
            list = null;
        }

        if (list != null && list.size() > 0) {
            for (Metadata metadata : list) {
                // Only FileMetadata entries are kept. SQLite side files (-shm, -wal, -journal) and
                // the .metadata marker are skipped.
                if (metadata instanceof FileMetadata) {
                    FileMetadata dbfile = (FileMetadata) metadata;
                    if (!dbfile.getName().endsWith("-shm") && !dbfile.getName().endsWith("-wal")
                            && !dbfile.getName().endsWith("-journal")
                            && !dbfile.getName().equals(".metadata")) {
                        // The client-modified time stored on the server is used as the server
                        // time. RemoteUploader sets it from the database log when uploading.
                        SyncFile syncFile =
                                new SyncFile(
                                        dbfile.getName(),
                                        dbfile.getName(),
                                        SyncFile.FileKind.DATABASE,
                                        0,
                                        dbfile.getClientModified().getTime(),
                                        dbfile.getSize(),
                                        SyncFile.SyncDecision.UNDECIDED);
                        files.add(syncFile);
                    }
                }
            }
        }
        return files;
    }

    /**
     * Any exception here, including a missing /Media folder, is logged and yields an empty list.
     * Only names that FileUtils.isImageFile accepts are kept.
     */
    private ArrayList<SyncFile> listServerMedia(DbxClientV2 client) {
        ArrayList<SyncFile> listOfMediaFiles = new ArrayList<>();
        List<Metadata> list;
        try {
            TrafficStats.setThreadStatsTag(0xf0);
            list =
                    client.files().listFolderBuilder("/Media")
                            .withRecursive(true)
                            .start()
                            .getEntries();
        } catch (Exception dbxException) {
            Log2.error(dbxException);
            list = null;
        }

        if (list != null && list.size() > 0) {
            for (Metadata metadata : list) {
                Log2.debug("%s", metadata.getPathDisplay());
                if (metadata instanceof FileMetadata) {
                    if (FileUtils.isImageFile(metadata.getName())) {
                        FileMetadata mediaFile = (FileMetadata) metadata;
                        SyncFile syncFile =
                                new SyncFile(
                                        mediaFile.getName(),
                                        mediaFile.getPathDisplay().substring(1), // drop the leading "/"
                                        SyncFile.FileKind.IMAGE,
                                        0,
                                        mediaFile.getClientModified().getTime(),
                                        mediaFile.getSize(),
                                        SyncFile.SyncDecision.UNDECIDED);
                        listOfMediaFiles.add(syncFile);
                    }
                }
            }
        } else {
            Log2.debug("No Media Folder on server");
        }
        return listOfMediaFiles;
    }

    /**
     * Both sides of each comparison pass through this method, so times within the same second
     * compare equal and the entry stays undecided.
     */
    private static long truncateToSeconds(long time) {
        String digits = String.valueOf(time);
        return digits.length() < 10 ? time : Long.parseLong(digits.substring(0, 10)) * 1000L;
    }

    /**
     * The client list is built before the server list, so local work happens even if the server
     * root listing then throws.
     */
    private void synchronize() {
        try {
            ArrayList<SyncFile> clientFiles = new ArrayList<>();
            clientFiles.addAll(listClientDatabases());
            clientFiles.addAll(listClientMedia());
            Log2.debug("Got %s client files", clientFiles.size());

            ArrayList<SyncFile> serverFiles = new ArrayList<>();
            serverFiles.addAll(listServerDatabases(dropboxClient));
            serverFiles.addAll(listServerMedia(dropboxClient));
            Log2.debug("Got %s server files", serverFiles.size());

            // With nothing on the server, every local entry is marked for upload, images included.
            if (serverFiles.size() == 0) {
                Log2.debug("> Server has no files. Adding all client files");
                for (SyncFile file : clientFiles) {
                    file.setDecision(SyncFile.SyncDecision.CLIENT);
                }
            } else {
                Log2.debug("> Server has files");
                // compare
                for (SyncFile clientFile : clientFiles) {
                    Log2.debug("processing %s", clientFile.getPath());
                    SyncFile matching = null;

                    // The loop does not stop at a match, so if two server entries share a path,
                    // the later one is used.
                    for (SyncFile serverFile : serverFiles) {
                        if (serverFile.getPath().equals(clientFile.getPath())) {
                            matching = serverFile;
                        }
                    }

                    if (matching == null) {
                        // file not on server, use client side
                        Log2.debug(">> client side latest");
                        clientFile.setDecision(SyncFile.SyncDecision.CLIENT);
                    } else {
                        // Times are cut to their first 10 digits and scaled back to milliseconds,
                        // dropping sub-second precision: 1700000000123 becomes 1700000000000. A
                        // value with fewer than 10 digits, such as 0, stays as it is.
                        long c = truncateToSeconds(clientFile.getClientModified());
                        long s = truncateToSeconds(matching.getServerModified());
                        clientFile.setClientModified(c);
                        clientFile.setServerModified(s);
                        // Only databases are compared by time. A local image that the server also
                        // has stays undecided whatever its times, so media moves only when one
                        // side lacks it. Equal database times also stay undecided.
                        if (clientFile.getKind() == SyncFile.FileKind.DATABASE) {
                            if (c > s) {
                                // file on client is newer than server
                                Log2.debug(">>> client file latest c: %s s:%s", c, s);
                                clientFile.setDecision(SyncFile.SyncDecision.CLIENT);
                            } else if (c < s) {
                                // file on server is newer than client
                                Log2.debug(">>> server file latest c: %s s:%s", c, s);
                                clientFile.setDecision(SyncFile.SyncDecision.SERVER);
                            }
                        }
                    }
                }
            }

            // With nothing local, every server entry is marked for download.
            if (clientFiles.size() == 0) {
                Log2.debug("> Client has no files. Adding all server files");
                for (SyncFile file : serverFiles) {
                    file.setDecision(SyncFile.SyncDecision.SERVER);
                }
            } else {
                Log2.debug("> Client has files");
                // compare
                for (SyncFile serverFile : serverFiles) {
                    Log2.debug("processing %s", serverFile.getPath());
                    File file = null;
                    if (serverFile.getKind() == SyncFile.FileKind.DATABASE) {
                        file = new File(dbDir, serverFile.getName());
                    } else if (serverFile.getKind() == SyncFile.FileKind.IMAGE) {
                        file = new File(context.getFilesDir(), serverFile.getPath());
                    }

                    // An entry of neither kind has no local path, and it is also marked SERVER.
                    if (file == null || !file.exists()) {
                        // no client file exists, server side latest
                        Log2.debug(">> server side latest. no client file");
                        serverFile.setDecision(SyncFile.SyncDecision.SERVER);
                    } else {
                        // A path that exists as a directory leaves the entry undecided, so it is
                        // dropped later. An existing image also stays undecided here.
                        if (file.isFile()) {
                            long c = truncateToSeconds(file.lastModified());
                            long s = truncateToSeconds(serverFile.getServerModified());
                            serverFile.setClientModified(c);
                            serverFile.setServerModified(s);
                            if (serverFile.getKind() == SyncFile.FileKind.DATABASE) {
                                // When the database opens, the log time replaces the file time,
                                // which matches how the client pass measures databases. If it
                                // returns null, the truncated file time stays.
                                AppDatabase database = DataManager.openDatabase(context,
                                        file.getName());
                                if (database != null) {
                                    LogDao logDao = database.getLogDao();
                                    c = truncateToSeconds(logDao.getLastModified());
                                    serverFile.setClientModified(c);
                                }

                                if (c > s) {
                                    // file on client is newer than server
                                    Log2.debug(">>> client file latest c: %s s:%s", c, s);
                                    serverFile.setDecision(SyncFile.SyncDecision.CLIENT);
                                } else if (c < s) {
                                    // file on server is newer than client
                                    Log2.debug(">>> server file latest c: %s s:%s", c, s);
                                    serverFile.setDecision(SyncFile.SyncDecision.SERVER);
                                }
                            }
                        }
                    }
                }
            }

            // filter out not-needed files
            Iterator<SyncFile> clientIterator = clientFiles.iterator();
            // Undecided entries need no transfer and are removed before merging.
            while (clientIterator.hasNext()) {
                SyncFile file = clientIterator.next();
                if (file.getDecision() == SyncFile.SyncDecision.UNDECIDED) {
                    clientIterator.remove();
                }
            }

            Iterator<SyncFile> serverIterator = serverFiles.iterator();
            while (serverIterator.hasNext()) {
                SyncFile file = serverIterator.next();
                if (file.getDecision() == SyncFile.SyncDecision.UNDECIDED) {
                    serverIterator.remove();
                }
            }

            // filter out duplicate items
            for (SyncFile thisFile : clientFiles) {
                Iterator<SyncFile> iter = serverFiles.iterator();
                while (iter.hasNext()) {
                    SyncFile next = iter.next();
                    if (next.getPath().equals(thisFile.getPath())) {
                        iter.remove();
                    }
                }
            }
            // From here on, clientFiles holds the merged result, and serverFiles holds only the
            // server-pass entries with no client counterpart.
            clientFiles.addAll(serverFiles);
            boolean conflicts = false;

            // A missing local marker signals a first sync. A conflict also needs at least one
            // server-only decided entry. For example, a local newer notes.db plus a server-only
            // other.db makes a conflict. If every server entry duplicated a client path, the
            // result is reported as synced.
            if (!new File(context.getFilesDir(), "metadata").exists()
                    && clientFiles.size() > 0
                    && serverFiles.size() > 0) {
                conflicts = true;
            }
            if (conflicts) {
                postConflicts(clientFiles, "First Sync and Server has Files");
            } else {
                postSynced(clientFiles);
            }
        } catch (DbxException e) {
            Log2.error(e);
            // Only a DbxException from listing the server root reaches this handler. Listeners get
            // an empty list, with the exception text as the reason.
            postConflicts(new ArrayList<>(), e.toString());
        }
    }

    private void notifyConflictListeners(ArrayList<SyncFile> list, String reason) {
        for (SyncPlannerListener listener : getListeners()) {
            listener.onConflicts(list, reason);
        }
    }

    private void notifySyncedListeners(ArrayList<SyncFile> list) {
        for (SyncPlannerListener listener : getListeners()) {
            listener.onSynced(list);
        }
    }

    private void postConflicts(ArrayList<SyncFile> decidedFiles, String reason) {
        // The list is handed to listeners as it is, without a copy.
        executor.execute(() -> notifyConflictListeners(decidedFiles, reason));
    }

    private void postSynced(ArrayList<SyncFile> decidedFiles) {
        executor.execute(() -> notifySyncedListeners(decidedFiles));
    }

    public void start() {
        // Returns at once, and planning runs later on the executor service.
        executorService.execute(this::synchronize);
    }

    public interface SyncPlannerListener {

        void onConflicts(ArrayList<SyncFile> decidedFiles, String reason);

        void onSynced(ArrayList<SyncFile> decidedFiles);
    }
}
