/*
 * Maintains the sync marker. One millisecond timestamp is written to a cache copy and a files-dir
 * copy, and the cache copy is then uploaded to /.metadata on the server. SyncPlanner reads the
 * absence of the files-dir copy as a first sync and skips .metadata when listing the server.
 * RemoteDownloader and RemoteUploader call writeMetadata when they reach their last file.
 */
package app.sync2;

import android.content.Context;
import android.net.TrafficStats;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;

import logging.Log2;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.WriteMode;

import lombok.SneakyThrows;

public class MetadataUtils {

    /**
     * Only the local copies are removed, and /.metadata stays on the server. Once the files-dir
     * copy is gone, the next planning run takes the first-sync conflict path.
     */
    public static void deleteMetadata(Context context) {
        File serverFile = new File(context.getCacheDir(), "server_metadata");
        if (serverFile.delete()) {
            Log2.debug("deleted server_metadata");
        }

        File clientFile = new File(context.getFilesDir(), "metadata");
        if (clientFile.delete()) {
            Log2.debug("deleted client metadata");
        }
    }

    @SneakyThrows
    public static void writeMetadata(Context context, DbxClientV2 dropboxClient) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        File serverFile = new File(context.getCacheDir(), "server_metadata");
        writeTimestamp(serverFile, timestamp);

        File clientFile = new File(context.getFilesDir(), "metadata");
        writeTimestamp(clientFile, timestamp);

        // upload
        Log2.info("Writing metadata timestamp %s", timestamp);
        try (InputStream in = new FileInputStream(serverFile)) {
            TrafficStats.setThreadStatsTag(0x8d);
            dropboxClient.files().uploadBuilder("/.metadata")
                    .withMode(WriteMode.OVERWRITE)
                    .uploadAndFinish(in);
        }
    }

    private static void writeTimestamp(File file, String timestamp) throws IOException {
        OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file));
        writer.write(timestamp);
        writer.close();
    }
}
