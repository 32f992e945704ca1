/*
 * Groups the planner, downloader, uploader and deleter for one Dropbox client. start runs
 * planning. The caller then passes decided files to downloadFiles, uploadFiles or deleteFiles.
 * Listeners are registered on each part separately, through the getters. The parts share only the
 * context and the client, plus the sync marker files.
 */
package app.sync2;

import android.content.Context;

import com.dropbox.core.v2.DbxClientV2;

import java.util.ArrayList;

import model.SyncFile;

public class SyncManager {

    private final SyncPlanner planner;
    private final RemoteDeleter deleter;
    private final RemoteDownloader downloader;
    private final RemoteUploader uploader;

    /**
     * All four parts are created together and kept for the manager's lifetime.
     */
    public SyncManager(Context context, DbxClientV2 dropboxClient) {
        planner = new SyncPlanner(context, dropboxClient);
        downloader = new RemoteDownloader(context, dropboxClient);
        uploader = new RemoteUploader(context, dropboxClient);
        deleter = new RemoteDeleter(context, dropboxClient);
    }

    public void start() {
        planner.start();
    }

    public void deleteFiles(ArrayList<SyncFile> files) {
        deleter.deleteFiles(files);
    }

    public void downloadFiles(ArrayList<SyncFile> files) {
        downloader.download(files);
    }

    public SyncPlanner getPlanner() {
        return planner;
    }

    public RemoteDeleter getDeleter() {
        return deleter;
    }

    public RemoteDownloader getDownloader() {
        return downloader;
    }

    public RemoteUploader getUploader() {
        return uploader;
    }

    public void uploadFiles(ArrayList<SyncFile> files) {
        uploader.upload(files);
    }
}
