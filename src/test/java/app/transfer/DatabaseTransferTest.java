/*
 * Runs the database import and export flows of MainActivity end to end under Robolectric. Source
 * files are written to the external cache and handed to the importer as a picker result would be.
 * The import dialog is then filled and confirmed. Each outcome is checked through its toast, the
 * database list and the rows read back through the question DAO. Exports are caught as the stream
 * inside the next share chooser. They are either read as text or imported again, so every format
 * must round-trip to the same rows, bookmarks and media.
 */
package app.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.eu.thedoc.shelper.zenleren.R;
import org.eu.thedoc.shelper.zenleren.models.question.Question;
import org.eu.thedoc.shelper.zenleren.models.question.QuestionDao;
import org.eu.thedoc.shelper.zenleren.screens.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import testing.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTransferTest extends AppTestSupport {

    /**
     * Places the file in the activity's external cache directory and delegates to the inherited
     * write(File, String), returning the written file.
     */
    private static File write(MainActivity activity, String name, String text) throws Exception {
        return write(new File(activity.getExternalCacheDir(), name), text);
    }

    /**
     * Imports the file through the import dialog, as the picker result does, with the given
     * database name, kind and, when given, the CSV columns.
     */
    private static void importFile(MainActivity activity, File file, String name, String kind, String... columns) {
        // Calling importUri directly skips the menu and the picker. fillImportDialog then works on
        // the dialog this call opens.
        activity.getComponent().getStorageHelper().getImporter().importUri(Uri.fromFile(file));
        fillImportDialog(name, kind, columns);
    }

    private static void fillImportDialog(String name, String kind, String... columns) {
        // The dialog must already be showing, because every field lookup below is made on it.
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.import_name)).setText(name);
        ((RadioButton) dialog.findViewById(R.id.import_kind).findViewWithTag(kind)).performClick();
        // Columns map by position: the first to the question field, the second to the answer
        // field, the third to the bookmark field. Giving none leaves the dialog's own values, and
        // more than three throws ArrayIndexOutOfBoundsException.
        int[] fields = {R.id.import_question_column, R.id.import_answer_column, R.id.import_bookmark_column};
        for (int i = 0; i < columns.length; i++) {
            ((EditText) dialog.findViewById(fields[i])).setText(columns[i]);
        }
        click(dialog, "Import");
    }

    /**
     * Flattens each row to "question|answer|bookmarked", for example "q3|a3|false", in getAllIds
     * order, so list comparisons also check row order.
     */
    private static List<String> rows(MainActivity activity, String database) {
        return inDatabase(activity, database, db -> {
            QuestionDao dao = db.getQuestionDao();
            List<String> rows = new ArrayList<>();
            for (Long id : dao.getAllIds()) {
                Question q = dao.getById(id);
                rows.add(q.getQuestion() + "|" + q.getAnswer() + "|" + q.isBookmarked());
            }
            return rows;
        });
    }

    /**
     * The intent inside the next share chooser.
     */
    private static Intent nextShare(MainActivity activity) {
        // A one-element array lets the lambda store the intent it saw, since captured locals must
        // be effectively final.
        Intent[] started = new Intent[1];
        // getNextStartedActivity consumes each intent, so any non-chooser starts before the share
        // are dropped until a chooser arrives.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null
                && Intent.ACTION_CHOOSER.equals(started[0].getAction()));
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT, and the type and stream
        // are read from that inner intent.
        return started[0].getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static String read(MainActivity activity, Uri uri) throws Exception {
        // The whole stream is read as UTF-8, and try-with-resources closes it even when reading
        // fails.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }

    @Test
    public void importsAPickedCsvAndSharesItsCsvExport() throws Exception {
        MainActivity activity = start();
        File csv = write(activity, "bio.csv", "q1,a1,true\nq2,a2,false\n");

        shadowOf(activity).clickMenuItem(R.id.action_import);
        // The import menu item starts a picker for a result. Answering it with the file's URI
        // takes the same path a real pick does.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(csv)));
        AlertDialog dialog = dialog();
        // The name is prefilled from the file name without its extension ("bio.csv" gives "bio"),
        // and the CSV kind is preselected.
        assertEquals("bio", ((EditText) dialog.findViewById(R.id.import_name)).getText().toString());
        assertTrue(((RadioButton) dialog.findViewById(R.id.import_kind_csv)).isChecked());
        click(dialog, "Import");
        waitForToast("Imported bio with 2 values successfully");
        waitFor(() -> names(activity).contains("bio"));

        chooseFromCardMenu(activity, "bio", "Export CSV");
        Intent send = nextShare(activity);
        waitForToast("Export complete");
        assertEquals("text/csv", send.getType());
        // The CSV export prepends a quoted header row, quotes every field and writes bookmarks as
        // "true" or "false".
        assertEquals("\"Question\",\"Answer\",\"Bookmark\"\n\"q1\",\"a1\",\"true\"\n\"q2\",\"a2\",\"false\"\n",
                read(activity, send.getParcelableExtra(Intent.EXTRA_STREAM)));
    }

    @Test
    public void eachExportReimportsWithTheSameRowsBookmarksAndMedia() throws Exception {
        MainActivity activity = start();
        importFile(activity, write(activity, "src.csv", "q1,a1,true\nq2,a2,false\nq3,a3\n"), "src", "csv", "1", "2", "3");
        waitForToast("Imported src with 3 values successfully");
        List<String> source = rows(activity, "src");
        assertEquals(Arrays.asList("q1|a1|true", "q2|a2|false", "q3|a3|false"), source);
        // The image is added after the import, so only an export that carries media can bring it
        // into a copy.
        File media = new File(activity.getFilesDir(), "Media/src");
        assertTrue(media.mkdirs());
        writeImage(new File(media, "IMG_1.png"), 8, 8);
        waitFor(() -> names(activity).contains("src"));

        String[][] kinds = {{"Export CSV", "text/csv", "csv"}, {"Export JSON", "application/json", "json"},
                {"Export ZIP", "application/zip", "zip"}};
        for (String[] kind : kinds) {
            chooseFromCardMenu(activity, "src", kind[0]);
            Intent send = nextShare(activity);
            assertEquals(kind[1], send.getType());
            File copy = new File(activity.getExternalCacheDir(), "copy." + kind[2]);
            try (InputStream in = activity.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
                FileUtils.copyInputStreamToFile(in, copy);
            }
            // No columns are given on reimport. The header of the CSV export is not counted, as
            // the expected "3 values" toast shows.
            importFile(activity, copy, "copy_" + kind[2], kind[2]);
            waitForToast("Imported copy_" + kind[2] + " with 3 values successfully");
            assertEquals(source, rows(activity, "copy_" + kind[2]));
        }
        // Only the ZIP round trip copies the media folder, into Media/copy_zip.
        assertTrue(new File(activity.getFilesDir(), "Media/copy_zip/IMG_1.png").exists());

        waitFor(() -> names(activity).contains("copy_zip"));
        chooseFromCardMenu(activity, "copy_zip", "Media");
        waitFor(() -> fragment(activity, "media-fragment") != null);
    }

    @Test
    public void journalAndMediaOfAnUntouchedDatabaseSayTheyAreEmpty() throws Exception {
        MainActivity activity = start();
        // MyDB is the sample database restored on a fresh start. Neither its journal nor its media
        // has entries yet, so both report through toasts.
        chooseFromCardMenu(activity, "MyDB", "Journal");
        waitForToast("Changelog is empty for MyDB");
        chooseFromCardMenu(activity, "MyDB", "Media");
        waitForToast("No Images Found");

        importFile(activity, write(activity, "j.csv", "q,a\n"), "j", "csv");
        waitForToast("Imported j with 1 values successfully");
        waitFor(() -> names(activity).contains("j"));
        // After an import, the journal of the new database opens its fragment instead of the empty
        // toast.
        chooseFromCardMenu(activity, "j", "Journal");
        waitFor(() -> fragment(activity, "journal-fragment") != null);
    }

    @Test
    public void importsJsonSqliteAndChosenCsvColumnsAndRejectsBadFiles() throws Exception {
        MainActivity activity = start();
        File dbDir = new File(activity.getFilesDir(), "DB");

        importFile(activity, write(activity, "n.json", "[{\"question\":\"jq\",\"answer\":\"ja\",\"bookmarked\":true}]"), "notes", "json");
        waitForToast("Imported notes with 1 values successfully");
        assertEquals(Arrays.asList("jq|ja|true"), rows(activity, "notes"));

        // Columns "2" and "3" skip the leading field. The empty bookmark column leaves every
        // bookmark false.
        importFile(activity, write(activity, "cols.csv", "x,Q1,A1\ny,Q2,A2\n"), "cols", "csv", "2", "3", "");
        waitForToast("Imported cols with 2 values successfully");
        assertEquals(Arrays.asList("Q1|A1|false", "Q2|A2|false"), rows(activity, "cols"));

        File sample = new File(activity.getExternalCacheDir(), "sample.db");
        try (InputStream in = activity.getAssets().open("sqlite/MyDB")) {
            FileUtils.copyInputStreamToFile(in, sample);
        }
        importFile(activity, sample, "sample", "bin");
        waitForToast("Imported sample with 0 values successfully");
        assertEquals(rows(activity, "MyDB"), rows(activity, "sample"));
        waitFor(() -> names(activity).contains("sample"));

        // A text file given as "bin" and one given as "zip" are each rejected with their own
        // message.
        importFile(activity, write(activity, "bad.db", "not a database"), "bad", "bin");
        waitForToast("selected file not valid Study Helper sqlite");
        importFile(activity, write(activity, "bad.zip", "not a zip"), "bad", "zip");
        waitForToast("selected file not valid Study Helper zip file");
        // A header-only CSV yields no rows, and no database file is created for it.
        importFile(activity, write(activity, "empty.csv", "Question,Answer\n"), "empty", "csv");
        waitForToast("0 transactions");
        assertFalse(new File(dbDir, "empty").exists());
    }

    @Test
    public void sharesToWhatsAppOnlyWhenItIsInstalled() {
        MainActivity activity = start();
        chooseFromCardMenu(activity, "MyDB", "Share to WhatsApp");
        waitForToast("WhatsApp is not installed!");

        // Registering a package with the shadow package manager makes the app find WhatsApp. The
        // share intent is then addressed to that package.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        whatsApp.applicationInfo = new ApplicationInfo();
        whatsApp.applicationInfo.packageName = "com.whatsapp";
        whatsApp.applicationInfo.enabled = true;
        shadowOf(activity.getPackageManager()).installPackage(whatsApp);

        chooseFromCardMenu(activity, "MyDB", "Share to WhatsApp");
        Intent send = nextShare(activity);
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("text/csv", send.getType());
    }

    /**
     * A zip of the given name and text pairs; cut leaves off its central directory, as a broken
     * download does.
     */
    private static File zip(MainActivity activity, String name, boolean cut, String... entries) throws Exception {
        // Entries come in pairs of name and text. An odd count throws
        // ArrayIndexOutOfBoundsException at entries[i + 1].
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int end;
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
            // The size is taken before the stream is closed. Closing writes the central directory,
            // so the first "end" bytes hold only the local entries.
            end = bytes.size();
        }
        File file = new File(activity.getExternalCacheDir(), name);
        // With cut set, only that prefix is written, giving an archive without its central
        // directory.
        FileUtils.writeByteArrayToFile(file, Arrays.copyOf(bytes.toByteArray(), cut ? end : bytes.size()));
        return file;
    }

    @Test
    public void zipImportReportsABrokenArchiveAndTakesNothingFromAFailedOne() throws Exception {
        MainActivity activity = start();
        importFile(activity, zip(activity, "cut.zip", true, "q.csv", "q1,a1\n"), "cut", "zip");
        waitForToast("Invalid zip file");

        // This archive's CSV has only a header, so the import fails with "0 transactions" even
        // though it holds a media entry.
        importFile(activity, zip(activity, "old.zip", false, "q.csv", "Question,Answer\n", "Media/IMG_old.png", "png"), "bio", "zip");
        waitForToast("0 transactions");
        importFile(activity, zip(activity, "new.zip", false, "q.csv", "q1,a1\n"), "bio", "zip");
        waitForToast("Imported bio with 1 values successfully");
        // The image from the failed import is not left behind in Media/bio once a later import of
        // the same name succeeds.
        assertFalse(new File(activity.getFilesDir(), "Media/bio/IMG_old.png").exists());
    }
}
