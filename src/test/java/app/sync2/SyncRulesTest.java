/*
 * Tests the sync planning and transfer rules against a local Dropbox-compatible server that keeps
 * its files in a temporary folder. Before each test, the server starts, its address goes into the
 * dropbox.address system property, and a token it issues is stored as the session credential.
 * After each test, the server stops and the property is cleared. plan runs a SyncPlanner and
 * blocks until a callback has recorded both a reason and a path-to-decision map, which the tests
 * then compare.
 */
package app.sync2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.DbxClientV2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import dropbox.DropboxConfig;
import dropbox.DropboxSession;
import dropbox.standin.DropboxStandInServer;
import model.SyncFile;
import testing.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class SyncRulesTest extends AppTestSupport {

    private final Context context = RuntimeEnvironment.getApplication();
    private File serverRoot;
    private DropboxStandInServer server;
    private DbxClientV2 client;

    /** What the planner reported: the reason ("" for onSynced) and path -> decision. */
    private String reason;
    /**
     * A TreeMap sorts entries by path, so whole maps compare with equals and print in a stable
     * order.
     */
    private TreeMap<String, SyncFile.SyncDecision> decided;

    @Before
    public void startServer() throws Exception {
        serverRoot = Files.createTempDirectory("dropbox").toFile();
        server = new DropboxStandInServer(serverRoot);
        // Set before the client is obtained; stopServer clears it so no later test picks up a
        // stopped server's address.
        System.setProperty("dropbox.address", server.getAddress());
        DropboxSession.storeCredential(new DbxCredential(server.issueToken()));
        client = DropboxSession.getClient();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        System.clearProperty("dropbox.address");
    }

    private File onServer(String path, long clientModified) throws Exception {
        File file = write(new File(serverRoot, path), "content of " + path);
        // The file's modification time is what the checks below use as the server copy's time.
        file.setLastModified(clientModified);
        return file;
    }

    private void plan(DbxClientV2 with) throws Exception {
        // Reset to null so the wait below only ends on this run's report.
        reason = null;
        SyncPlanner planner = new SyncPlanner(context, with);
        planner.addListener(new SyncPlanner.SyncPlannerListener() {
            @Override
            public void onConflicts(ArrayList<SyncFile> files, String why) {
                report(files, why);
            }

            @Override
            public void onSynced(ArrayList<SyncFile> files) {
                report(files, "");
            }
        });
        planner.start();
        waitFor(() -> reason != null);
    }

    /**
     * Builds a fresh map each time so no entries carry over between runs. The reason is set last
     * because plan waits on reason being non-null.
     */
    private void report(List<SyncFile> files, String why) {
        decided = new TreeMap<>();
        for (SyncFile file : files) {
            decided.put(file.getPath(), file.getDecision());
        }
        reason = why;
    }

    @Test
    public void plannerDecidesBySideAndTimeToTheSecond() throws Exception {
        // An existing local metadata file means this is not a first sync, so the planner decides
        // per file instead of asking.
        new File(context.getFilesDir(), "metadata").createNewFile();
        makeDatabase(context, "Newer.db", 2_000_000_000_000L);
        onServer("Newer.db", 1_900_000_000_000L);
        makeDatabase(context, "Older.db", 1_500_000_000_000L);
        onServer("Older.db", 1_600_000_000_000L);
        // Same.db differs by 400 ms, less than a second, so like Unchanged.db it is expected to be
        // left out of the decisions.
        makeDatabase(context, "Same.db", 1_700_000_000_400L);
        onServer("Same.db", 1_700_000_000_000L);
        makeDatabase(context, "Unchanged.db", 0L);
        onServer("Unchanged.db", 0L);
        onServer("Server.db", 1_600_000_000_000L);
        // The journal file, the server's .metadata, the image present on both sides and the
        // non-image notes.txt are all expected to be left out.
        onServer("Newer.db-journal", 1_600_000_000_000L);
        onServer(".metadata", 1_600_000_000_000L);
        write(new File(context.getFilesDir(), "Media/Newer.db/IMG_Both.png"), "image");
        onServer("Media/Newer.db/IMG_Both.png", 1_600_000_000_000L);
        write(new File(context.getFilesDir(), "Media/Newer.db/IMG_device.png"), "image");
        onServer("Media/Older.db/IMG_server.png", 1_600_000_000_000L);
        onServer("Media/Older.db/notes.txt", 1_600_000_000_000L);

        plan(client);
        assertEquals("", reason);
        TreeMap<String, SyncFile.SyncDecision> expected = new TreeMap<>();
        expected.put("Newer.db", SyncFile.SyncDecision.CLIENT);
        expected.put("Older.db", SyncFile.SyncDecision.SERVER);
        expected.put("Server.db", SyncFile.SyncDecision.SERVER);
        expected.put("Media/Newer.db/IMG_device.png", SyncFile.SyncDecision.CLIENT);
        expected.put("Media/Older.db/IMG_server.png", SyncFile.SyncDecision.SERVER);
        // Newer.db (2,000,000,000,000 against 1,900,000,000,000) goes to CLIENT, Older.db
        // (1,500,000,000,000 against 1,600,000,000,000) goes to SERVER, and files on one side only
        // go to that side.
        assertEquals(expected, decided);
    }

    @Test
    public void firstSyncAsksOnlyWhenTheServerHasFilesAndTokenErrorsReachTheScreen() throws Exception {
        // With no local metadata and nothing on the server, a first sync goes ahead without
        // asking.
        makeDatabase(context, "Device.db", 1_700_000_000_000L);
        plan(client);
        assertEquals("", reason);
        assertEquals(SyncFile.SyncDecision.CLIENT, decided.get("Device.db"));

        onServer("Other.db", 1_700_000_000_000L);
        plan(client);
        assertEquals("First Sync and Server has Files", reason);
        // The conflict report lists both the device database and the server database.
        assertEquals(2, decided.size());

        // A client with a token the server rejects makes the planner report the exception's text
        // as the reason.
        plan(new DbxClientV2(DropboxConfig.getRequestConfig(), "revoked"));
        assertTrue(reason, reason.startsWith("com.dropbox.core.InvalidAccessTokenException"));
    }

    @Test
    public void transfersStampTimesAndMetadataSoTheNextCheckFindsNothing() throws Exception {
        makeDatabase(context, "Up.db", 1_700_000_000_000L);
        File image = write(new File(context.getFilesDir(), "Media/Up.db/IMG_up.png"), "image");
        File down = makeDatabase(context, "Down.db", 1_500_000_000_000L);
        // Moving the built database makes Down.db exist only on the server, as a valid database
        // for the log check after download.
        Files.move(down.toPath(), new File(serverRoot, "Down.db").toPath());
        new File(serverRoot, "Down.db").setLastModified(1_600_000_000_000L);

        ArrayList<SyncFile> uploads = new ArrayList<>();
        // Decisions are given directly, without the planner, so the transfer step is tested alone.
        uploads.add(new SyncFile("Up.db", "Up.db", SyncFile.FileKind.DATABASE, 0, 0, 0, SyncFile.SyncDecision.CLIENT));
        uploads.add(new SyncFile(image.getName(), "Media/Up.db/IMG_up.png", SyncFile.FileKind.IMAGE, 0, 0, 0, SyncFile.SyncDecision.CLIENT));
        List<String> done = new ArrayList<>();
        RemoteUploader uploader = new RemoteUploader(context, client);
        uploader.addListener(new RemoteUploader.UploadListener() {
            @Override
            public void onUploadFailed(String file, String error) {
                done.add("failed " + file + " " + error);
            }

            @Override
            public void onUploadComplete() {
                done.add("uploaded");
            }

            @Override
            public void onUploaded(String file) {
            }
        });
        uploader.upload(uploads);
        waitFor(() -> done.contains("uploaded"));
        assertEquals(List.of("uploaded"), done);
        // the server copy carries the log's time, not the file's
        assertEquals(1_700_000_000_000L, new File(serverRoot, "Up.db").lastModified());
        // The same metadata stamp must be in three places: the local metadata file, the cached
        // server copy, and .metadata on the server.
        String stamp = new String(Files.readAllBytes(new File(context.getFilesDir(), "metadata").toPath()));
        assertEquals(stamp, new String(Files.readAllBytes(new File(context.getCacheDir(), "server_metadata").toPath())));
        assertEquals(stamp, new String(Files.readAllBytes(new File(serverRoot, ".metadata").toPath())));

        ArrayList<SyncFile> downloads = new ArrayList<>();
        downloads.add(new SyncFile("Down.db", "Down.db", SyncFile.FileKind.DATABASE, 0, 1_600_000_000_000L, 0, SyncFile.SyncDecision.SERVER));
        RemoteDownloader downloader = new RemoteDownloader(context, client);
        downloader.addListener(new RemoteDownloader.DownloadListener() {
            @Override
            public void onFailed(String file, String error) {
                done.add("failed " + file + " " + error);
            }

            @Override
            public void onFinished() {
                done.add("downloaded");
            }

            @Override
            public void onProgress(String file) {
            }
        });
        downloader.download(downloads);
        waitFor(() -> done.contains("downloaded"));
        assertEquals(List.of("uploaded", "downloaded"), done);
        // The downloaded database's log must report 1,600,000,000,000, the time given in its
        // SyncFile.
        assertEquals(1_600_000_000_000L, (long) inDatabase(context, "Down.db", db -> db.getLogDao().getLastModified()));

        plan(client);
        assertEquals("", reason);
        // After both transfers nothing differs, so a new plan reports no decisions at all.
        assertTrue(decided.toString(), decided.isEmpty());

        // Deleting metadata removes both the local stamp and the cached server stamp.
        MetadataUtils.deleteMetadata(context);
        assertFalse(new File(context.getFilesDir(), "metadata").exists());
        assertFalse(new File(context.getCacheDir(), "server_metadata").exists());
    }
}
