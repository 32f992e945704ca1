/*
 * Drives the Settings screen: backup and restore of the DB folder through the storage helper, and
 * theme preferences that recreate the activity. The folder pickers are never answered with a
 * folder. Each test checks the picker intent and request code, then calls the exporter or restorer
 * directly with a DocumentFile over a plain folder and waits for the result toast. Theme tests set
 * ListPreference values and idle the main looper so recreation runs. They then look up the
 * settings fragment again by tag, because the old one belongs to the replaced activity.
 */
package app.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.documentfile.provider.DocumentFile;
import androidx.preference.ListPreference;

import org.apache.commons.io.FileUtils;
import org.eu.thedoc.shelper.zenleren.R;
import org.eu.thedoc.shelper.zenleren.screens.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;

import testing.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest extends AppTestSupport {

    /**
     * Pops the next activity started for a result, so each call uses up one picker launch. Fails
     * if the action differs, and returns the request code for the caller to check.
     */
    static int pickerRequest(Activity activity, String action) {
        ShadowActivity.IntentForResult picked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, picked.intent.getAction());
        return picked.requestCode;
    }

    @Test
    public void backupToAChosenFolderThenRestoreFromIt() throws Exception {
        MainActivity activity = launch().get();
        File files = activity.getFilesDir();
        File myDb = new File(files, "DB/MyDB");
        // MyDB is created after launch, so the test waits for it before copying it.
        waitFor(myDb::exists);
        File spare = new File(files, "DB/Spare");
        FileUtils.copyFile(myDb, spare);
        // A non-database file in DB tests the backup filter; the assertion below expects it to be
        // left out.
        FileUtils.write(new File(files, "DB/notes.txt"), "not a database", StandardCharsets.UTF_8);
        // a file folder (DocumentFile.fromFile) would add the MIME type's extension to a copied name
        File image = new File(files, "Media/MyDB/IMG_1");
        FileUtils.write(image, "image bytes", StandardCharsets.UTF_8);

        SettingsFragment settings = openSettings(activity);
        assertEquals("Settings", activity.getSupportActionBar().getTitle());
        assertEquals("Connect to Dropbox", settings.findPreference("sync").getSummary().toString());
        settings.findPreference("prefs_backup_folder").performClick();
        // 301 is the request code expected for the backup folder picker; 302 below is the one
        // expected for the restore picker.
        assertEquals(301, pickerRequest(activity, Intent.ACTION_OPEN_DOCUMENT_TREE));

        File chosen = new File(activity.getCacheDir(), "chosen");
        chosen.mkdirs();
        activity.getComponent().getStorageHelper().getExporter().backupTo(DocumentFile.fromFile(chosen));
        waitForToast("Backup complete");

        File[] backups = chosen.listFiles();
        assertEquals(1, backups.length);
        File backup = backups[0];
        // The backup folder is named after a time: four year digits, two month digits, two day
        // digits, then six more digits.
        assertTrue(backup.getName().matches("\\d{4}-\\d{2}-\\d{2}-\\d{6}"));
        assertTrue(FileUtils.contentEquals(spare, new File(backup, "Spare")));
        assertTrue(new File(backup, "MyDB").isFile());
        assertFalse("only databases are backed up", new File(backup, "notes.txt").exists());
        // Images keep their per-database subfolder under Media inside the backup.
        assertTrue(FileUtils.contentEquals(image, new File(backup, "Media/MyDB/IMG_1")));

        byte[] spareBytes = FileUtils.readFileToByteArray(spare);
        // Deleting the originals means only the restore can bring them back, and the saved bytes
        // allow an exact comparison afterwards.
        assertTrue(spare.delete());
        assertTrue(image.delete());
        settings.findPreference("prefs_restore_folder").performClick();
        // Restore first asks for the overwrite choice in a dialog, and only then does the folder
        // picker open.
        click(dialog(), "Overwrite");
        assertEquals(302, pickerRequest(activity, Intent.ACTION_OPEN_DOCUMENT_TREE));
        activity.getComponent().getStorageHelper().getRestorer().restoreFromFolder(DocumentFile.fromFile(backup), true);
        waitForToast("Restore complete");
        assertArrayEquals(spareBytes, FileUtils.readFileToByteArray(spare));
        assertEquals("image bytes", FileUtils.readFileToString(image, StandardCharsets.UTF_8));
    }

    @Test
    public void restoreOverwritesOnlyWhenAskedAndReportsAnEmptyFolder() throws Exception {
        MainActivity activity = launch().get();
        File myDb = new File(activity.getFilesDir(), "DB/MyDB");
        waitFor(myDb::exists);
        SettingsFragment settings = openSettings(activity);
        File backup = new File(activity.getCacheDir(), "backup");
        // Spare holds MyDB's bytes in the backup but different text locally, so its content
        // afterwards shows which overwrite flag was applied.
        FileUtils.copyFile(myDb, new File(backup, "Spare"));
        File spare = new File(activity.getFilesDir(), "DB/Spare");
        FileUtils.write(spare, "local", StandardCharsets.UTF_8);

        // a pick that returns no intent changes nothing
        settings.findPreference("prefs_backup_folder").performClick();
        // Answers the pending picker with RESULT_OK and null data; the steps that follow rely on
        // this having changed nothing.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();

        // With overwrite false, the local Spare keeps its text even though the restore still
        // reports completion.
        activity.getComponent().getStorageHelper().getRestorer().restoreFromFolder(DocumentFile.fromFile(backup), false);
        waitForToast("Restore complete");
        assertEquals("local", FileUtils.readFileToString(spare, StandardCharsets.UTF_8));

        activity.getComponent().getStorageHelper().getRestorer().restoreFromFolder(DocumentFile.fromFile(backup), true);
        // With overwrite true, Spare is replaced; matching MyDB's length is the signal, and it is
        // awaited because the copy runs asynchronously.
        waitFor(() -> spare.length() == myDb.length());

        File empty = new File(activity.getCacheDir(), "empty");
        empty.mkdirs();
        activity.getComponent().getStorageHelper().getRestorer().restoreFromFolder(DocumentFile.fromFile(empty), true);
        // An empty backup folder gives its own toast instead of the completion one.
        waitForToast("No Files in backup");
    }

    @Test
    public void colourChoicesApplyAndEachModeKeepsItsOwn() {
        ActivityController<MainActivity> controller = launch();
        SettingsFragment settings = openSettings(controller.get());
        MainActivity first = controller.get();
        ((ListPreference) settings.findPreference(settings.getString(R.string.pref_accent))).setValue("3");
        ShadowLooper.idleMainLooper();
        settings = waitForFragment(controller.get(), "settings-fragment");
        // An accent change recreates the screen as soon as the looper idles, while the toolbar
        // change below only takes effect through a pause and resume.
        assertNotSame("a changed accent recreates the screen at once", first, controller.get());
        assertEquals(3, controller.get().theme.accentIndex);
        ((ListPreference) settings.findPreference(settings.getString(R.string.pref_toolbar))).setValue("4");

        MainActivity before = controller.get();
        // The pause and resume is what applies the toolbar colour, so the activity is expected to
        // have been replaced afterwards.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertNotSame("a changed toolbar colour recreates the screen", before, controller.get());
        Toolbar toolbar = controller.get().findViewById(R.id.toolbar);
        assertEquals(Color.parseColor("#C62828"), ((ColorDrawable) toolbar.getBackground()).getColor());

        settings = waitForFragment(controller.get(), "settings-fragment");
        ((ListPreference) settings.findPreference(settings.getString(R.string.pref_mode))).setValue("1");
        ShadowLooper.idleMainLooper();
        settings = waitForFragment(controller.get(), "settings-fragment");
        // Mode 1 has its own accent, still 0 here, instead of mode 0's choice of 3.
        assertEquals(0, controller.get().theme.accentIndex);
        ((ListPreference) settings.findPreference(settings.getString(R.string.pref_accent))).setValue("5");

        ((ListPreference) settings.findPreference(settings.getString(R.string.pref_mode))).setValue("0");
        ShadowLooper.idleMainLooper();
        settings = waitForFragment(controller.get(), "settings-fragment");
        // Going back to mode 0 brings back its accent 3. Mode 1's 5 stays stored under its own key
        // in the _settings preferences file.
        assertEquals(3, controller.get().theme.accentIndex);
        assertEquals("3", ((ListPreference) settings.findPreference(settings.getString(R.string.pref_accent))).getValue());
        assertEquals("5", controller.get().getSharedPreferences("_settings", Context.MODE_PRIVATE)
                .getString(settings.getString(R.string.pref_accent_mode1), null));
    }

    /**
     * Reads the colour of the toolbar's parent; the cast fails unless that background is a
     * ColorDrawable.
     */
    static int background(MainActivity activity) {
        return ((ColorDrawable) ((View) activity.findViewById(R.id.toolbar).getParent()).getBackground()).getColor();
    }

    @Test
    public void darkBackgroundsReachTheScreenAndTheDatabasesScreenHasNoUpArrowAfterSettings() {
        ActivityController<MainActivity> controller = launch();
        SettingsFragment settings = openSettings(controller.get());
        ((ListPreference) settings.findPreference(settings.getString(R.string.pref_surface))).setValue("8");
        ShadowLooper.idleMainLooper();
        settings = waitForFragment(controller.get(), "settings-fragment");
        assertEquals(Color.parseColor("#121212"), background(controller.get()));

        ((ListPreference) settings.findPreference(settings.getString(R.string.pref_mode))).setValue("1");
        ShadowLooper.idleMainLooper();
        settings = waitForFragment(controller.get(), "settings-fragment");
        // Uses luminance thresholds instead of exact colours, so only a dark background and light
        // Backup text are required.
        assertTrue("the Dark theme's default background is dark", Color.luminance(background(controller.get())) < 0.2f);
        assertTrue(Color.luminance(findText(settings.getListView(), "Backup").getCurrentTextColor()) > 0.8f);

        controller.get().onBackPressed();
        waitForFragment(controller.get(), "database-fragment");
        // After backing out of settings to the databases screen, the up-arrow display flag must be
        // cleared.
        assertEquals(0, controller.get().getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }
}
