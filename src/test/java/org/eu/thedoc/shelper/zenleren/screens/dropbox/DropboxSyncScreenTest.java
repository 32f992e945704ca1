package org.eu.thedoc.shelper.zenleren.screens.dropbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dropbox.core.android.AuthActivity;

import org.eu.thedoc.shelper.zenleren.R;
import org.eu.thedoc.shelper.zenleren.screens.MainActivity;
import org.eu.thedoc.shelper.zenleren.utils.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.ThreadPoolExecutor;

import app.files.TaskExecutors;
import app.settings.SettingsFragment;
import dropbox.standin.DropboxStandInServer;
import model.SyncFile;
import testing.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class DropboxSyncScreenTest extends AppTestSupport {

    /**
     * The temporary directory that holds the server's files. The test writes into it and reads
     * from it directly.
     */
    private File serverRoot;
    private DropboxStandInServer server;

    @Before
    public void startServer() throws Exception {
        serverRoot = Files.createTempDirectory("dropbox").toFile();
        server = new DropboxStandInServer(serverRoot);
        System.setProperty("dropbox.address", server.getAddress());
        // AuthActivity.result is static, so it is reset here to keep one test's sign-in from
        // leaking into the next.
        AuthActivity.result = null;
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        System.clearProperty("dropbox.address");
        AuthActivity.result = null;
    }

    /** Waits until the background work and what it posts to the main thread have all run. */
    static void settle() {
        ThreadPoolExecutor io = (ThreadPoolExecutor) TaskExecutors.getInstance().getIoExecutor();
        // All three conditions must hold at once. A finished IO task can post to the looper, and a
        // looper message can queue new IO work.
        waitFor(() -> io.getActiveCount() == 0 && io.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** What the SDK's sign-in screen leaves behind when it finishes. */
    static Intent signInResult(String token) {
        // The issued token goes in ACCESS_SECRET. The other extras are fixed values in the shape
        // the sign-in screen leaves.
        return new Intent().putExtra("ACCESS_TOKEN", "oauth2:").putExtra("ACCESS_SECRET", token)
                .putExtra("UID", "1").putExtra("CONSUMER_KEY", "placeholderkey");
    }

    /** "name tag" of each listed row */
    static List<String> rows(FilesDropboxActivity activity) {
        ListView list = activity.findViewById(R.id.filesListView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.file_name)).getText() + " " + ((TextView) row.findViewById(R.id.file_action)).getText());
        }
        return rows;
    }

    /** Databases and media of one side, as paths relative to its root. */
    static TreeSet<String> contents(File dbDir, File mediaParent) {
        TreeSet<String> names = new TreeSet<>();
        // "-journal" files and ".metadata" are left out, so only database files and media images
        // are compared. Both dbDir and the Media folder must exist, since listFiles returns null
        // otherwise.
        for (File file : dbDir.listFiles(File::isFile)) {
            if (!file.getName().endsWith("-journal") && !file.getName().equals(".metadata")) {
                names.add(file.getName());
            }
        }
        for (File dir : new File(mediaParent, "Media").listFiles()) {
            for (File image : dir.listFiles()) {
                names.add("Media/" + dir.getName() + "/" + image.getName());
            }
        }
        return names;
    }

    @Test
    public void syncScreenSignsInListsSyncsDeletesAndLogsOut() throws Exception {
        MainActivity main = launch().get();
        settle();
        // Local.db gets a later modification time than Remote.db (1.7e12 ms against 1.6e12 ms).
        makeDatabase(main, "Local.db", 1_700_000_000_000L);
        write(new File(main.getFilesDir(), "Media/Local.db/IMG_local.png"), "local image");
        File remoteDb = makeDatabase(main, "Remote.db", 1_600_000_000_000L);
        // Moving the file leaves Remote.db only on the server, together with its remote image.
        Files.move(remoteDb.toPath(), new File(serverRoot, "Remote.db").toPath());
        write(new File(serverRoot, "Media/Remote.db/IMG_remote.png"), "remote image");

        // Settings -> "sync" opens the screen; signed out it offers login and refresh signs in
        SettingsFragment settings = openSettings(main);
        settle();
        settings.onPreferenceTreeClick(settings.findPreference("sync"));
        ActivityController<FilesDropboxActivity> controller =
                Robolectric.buildActivity(FilesDropboxActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        FilesDropboxActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginButton).getVisibility());
        shadowOf(activity).clickMenuItem(R.id.menu_sync_refresh);
        // Refreshing while signed out starts the SDK's AuthActivity instead of syncing.
        assertEquals(AuthActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // back from sign-in: the first sync finds files on the server and asks; Client uploads
        String token = server.issueToken();
        AuthActivity.result = signInResult(token);
        // Pausing and resuming makes the activity read the planted AuthActivity.result, as it
        // would on returning from sign-in.
        controller.pause().resume();
        settle();
        assertTrue(toasts().contains("Checking sync status"));
        assertEquals(View.GONE, activity.findViewById(R.id.loginButton).getVisibility());
        assertTrue("Logout is offered", toolbarMenu(activity).findItem(R.id.menu_sync_logout).isVisible());
        // "Client" keeps the local side. Local files are uploaded, and Remote.db is not
        // downloaded.
        click(dialog(), "Client");
        settle();
        assertTrue(new File(serverRoot, "Local.db").exists());
        assertTrue(new File(serverRoot, "Media/Local.db/IMG_local.png").exists());
        assertFalse(new File(main.getFilesDir(), "DB/Remote.db").exists());

        // the list shows what differs, with its tag and the newer date
        write(new File(main.getFilesDir(), "Media/Local.db/IMG_new.png"), "new image");
        shadowOf(activity).clickMenuItem(R.id.menu_sync_refresh);
        settle();
        assertEquals(List.of("IMG_new.png upload", "IMG_remote.png download", "Remote.db download"), rows(activity));
        ListView list = activity.findViewById(R.id.filesListView);
        SyncFile remote = (SyncFile) list.getAdapter().getItem(2);
        View remoteRow = list.getAdapter().getView(2, null, list);
        // For a download row, the date column shows the server's modification time.
        assertEquals(FileUtils.formatDateTime(remote.getServerModified()), ((TextView) remoteRow.findViewById(R.id.file_date)).getText().toString());
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.file_delete).getVisibility());

        // delete on a server-newer row removes it from the server after confirm
        remoteRow.findViewById(R.id.file_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(new File(serverRoot, "Remote.db").exists());
        assertTrue(toasts().contains("Deleted Remote.db"));
        assertEquals(List.of("IMG_new.png upload", "IMG_remote.png download"), rows(activity));

        // sync downloads, then uploads; afterwards both sides hold the same files
        activity.findViewById(R.id.floatingActionButton).performClick();
        settle();
        // After the sync, local and server hold the same set of database files and media paths.
        assertEquals(contents(new File(main.getFilesDir(), "DB"), main.getFilesDir()), contents(serverRoot, serverRoot));
        assertEquals("Up to date", latestToast());
        assertTrue(rows(activity).isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.floatingActionButton).getVisibility());

        // an expired token gives the message and logs out
        server.expireToken(token);
        shadowOf(activity).clickMenuItem(R.id.menu_sync_refresh);
        settle();
        assertTrue(toasts().contains("Token has expired. Login again."));
        assertEquals("", activity.getSharedPreferences("dropbox", Context.MODE_PRIVATE).getString("credential", ""));
        assertFalse(toolbarMenu(activity).findItem(R.id.menu_sync_logout).isVisible());

        // signed in again, the next first sync asks again; Server downloads
        write(new File(serverRoot, "Media/Extra.db/IMG_extra.png"), "extra image");
        String token2 = server.issueToken();
        AuthActivity.result = signInResult(token2);
        controller.pause().resume();
        settle();
        click(dialog(), "Server");
        settle();
        assertTrue(new File(main.getFilesDir(), "Media/Extra.db/IMG_extra.png").exists());
        assertTrue(rows(activity).isEmpty());

        // logout clears the credential, revokes the token and leaves; a new screen stays signed out
        shadowOf(activity).clickMenuItem(R.id.menu_sync_logout);
        click(dialog(), "Logout");
        settle();
        assertTrue(activity.isFinishing());
        assertEquals("", activity.getSharedPreferences("dropbox", Context.MODE_PRIVATE).getString("credential", ""));
        assertFalse(server.isTokenActive(token2));
        assertFalse(new File(main.getFilesDir(), "metadata").exists());
        // A new screen built without an intent shows the login button again, since the credential
        // is gone.
        FilesDropboxActivity again = Robolectric.buildActivity(FilesDropboxActivity.class).setup().get();
        settle();
        assertEquals(View.VISIBLE, again.findViewById(R.id.loginButton).getVisibility());
    }
}
