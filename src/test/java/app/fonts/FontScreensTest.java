/*
 * Robolectric tests for the font screens: the picker dialog opened from the font preference in
 * settings, and the download list fed by a local WebFontsServer. Fonts are real DejaVu files
 * copied from the host machine, so both tests need them installed at SYSTEM_FONTS. Helpers wait
 * for a fragment or a row of text to appear before acting. Each test checks results on disk, in
 * FontPreferences and on screen.
 */
package app.fonts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.preference.SeekBarPreference;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.apache.commons.io.FileUtils;
import org.eu.thedoc.fonts.utils.FontPreferences;
import org.eu.thedoc.shelper.zenleren.R;
import org.eu.thedoc.shelper.zenleren.screens.MainActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;

import app.files.DimensUtils;
import app.fonts.list.FontListFragment;
import app.settings.SettingsFragment;
import testing.AppTestSupport;
import webfonts.WebFontsServer;

@RunWith(RobolectricTestRunner.class)
public class FontScreensTest extends AppTestSupport {
    private static final File SYSTEM_FONTS = new File("/usr/share/fonts/truetype/dejavu");

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Clicks the prefs_font preference and waits for the dialog fragment under its tag. It then
     * idles the main looper so the dialog is built before its views are used.
     */
    static FontPickerDialog openPicker(SettingsFragment settings) {
        settings.findPreference("prefs_font").performClick();
        waitFor(() -> settings.getChildFragmentManager().findFragmentByTag("font-dialog-fragment") != null);
        ShadowLooper.idleMainLooper();
        return (FontPickerDialog) settings.getChildFragmentManager().findFragmentByTag("font-dialog-fragment");
    }

    /**
     * Waits until a view showing text exists inside list, then looks it up again for the caller.
     */
    static View row(View list, String text) {
        waitFor(() -> findText(list, text) != null);
        return findText(list, text);
    }

    static void addFont(File target, String system) throws Exception {
        // Commons IO copyFile creates missing parent folders, so tests can write nested paths such
        // as serif/DejaVu Serif/700.ttf directly.
        FileUtils.copyFile(new File(SYSTEM_FONTS, system), target);
    }

    @Test
    public void pickerListsImportsDeletesSetsNoneAndStudyShowsTheChoice() throws Exception {
        MainActivity activity = launch().get();
        File fonts = new File(activity.getFilesDir(), ".fonts");
        // Fonts are placed in .fonts before the picker opens, so its first listing includes them.
        addFont(new File(fonts, "Alpha.ttf"), "DejaVuSans.ttf");
        addFont(new File(fonts, "Beta.ttf"), "DejaVuSerif.ttf");
        SettingsFragment settings = openSettings(activity);
        ((SeekBarPreference) settings.findPreference("textsize")).setValue(30);

        FontPickerDialog picker = openPicker(settings);
        View list = picker.requireDialog().findViewById(R.id.recycler_view);
        // a row holds the font's name only, no menu button
        assertNull(row(list, "Beta.ttf").findViewById(R.id.font_menu_button));
        // A long press on a row offers Delete, which removes both the file and the row.
        row(list, "Beta.ttf").performLongClick();
        click(dialog(), "Delete");
        waitFor(() -> !new File(fonts, "Beta.ttf").exists() && findText(list, "Beta.ttf") == null);

        File picked = temp.newFile("Gamma.ttf");
        addFont(picked, "DejaVuSansMono.ttf");
        // Import asks for a file with ACTION_GET_CONTENT. The test answers with a file Uri and
        // expects a byte-for-byte copy under the same name in .fonts.
        click((AlertDialog) picker.requireDialog(), "Import");
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        row(list, "Gamma.ttf");
        assertTrue(FileUtils.contentEquals(picked, new File(fonts, "Gamma.ttf")));

        click((AlertDialog) picker.requireDialog(), "None");
        FontPreferences preferences = new FontPreferences(activity);
        assertEquals("None", preferences.getFontName("key"));
        assertEquals("", preferences.getFontPath("key"));
        assertEquals("None", settings.findPreference("prefs_font").getSummary().toString());

        FontPickerDialog second = openPicker(settings);
        // Tapping a row in a fresh picker selects that font and closes the dialog. It stores the
        // file's full path and shows the file name as the summary.
        row(second.requireDialog().findViewById(R.id.recycler_view), "Alpha.ttf").performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(second.isAdded());
        assertEquals(new File(fonts, "Alpha.ttf").getPath(), preferences.getFontPath("key"));
        assertEquals("Alpha.ttf", settings.findPreference("prefs_font").getSummary().toString());

        activity.getComponent().createNavigator().openQuestion("MyDB", null, false);
        Fragment study = waitForFragment(activity, "question-fragment");
        // The question text is found as the non-empty TextView whose size equals 30 converted by
        // DimensUtils.toPx. Its typeface differing from the default shows the chosen font reached
        // the study screen.
        int size = DimensUtils.toPx(activity, 30);
        waitFor(() -> find(study.requireView(), TextView.class, t -> t.getTextSize() == size && t.length() > 0) != null);
        TextView question = find(study.requireView(), TextView.class, t -> t.getTextSize() == size && t.length() > 0);
        assertNotEquals(Typeface.DEFAULT, question.getTypeface());
    }

    @Test
    public void fontListFromTheServiceSearchesFiltersRefreshesAndInstallsAVariant() throws Exception {
        // The served folder is laid out as category/family/variant.ttf. Four families make four
        // rows, and '100% Display' puts a percent sign in a name.
        File data = temp.newFolder("webfonts");
        addFont(new File(data, "serif/DejaVu Serif/regular.ttf"), "DejaVuSerif.ttf");
        addFont(new File(data, "serif/DejaVu Serif/700.ttf"), "DejaVuSerif-Bold.ttf");
        addFont(new File(data, "sans-serif/DejaVu Sans/regular.ttf"), "DejaVuSans.ttf");
        addFont(new File(data, "monospace/DejaVu Sans Mono/regular.ttf"), "DejaVuSansMono.ttf");
        addFont(new File(data, "display/100% Display/700.ttf"), "DejaVuSans-Bold.ttf");
        try (WebFontsServer server = new WebFontsServer(data, 0)) {
            // The server's list address is committed to _settings before the activity starts.
            // commit writes synchronously, so the value is there when the app reads it.
            RuntimeEnvironment.getApplication().getSharedPreferences("_settings", Context.MODE_PRIVATE).edit()
                    .putString("webfonts_address", server.getListAddress()).commit();
            MainActivity activity = launch().get();
            SettingsFragment settings = openSettings(activity);
            click((AlertDialog) openPicker(settings).requireDialog(), "Download");
            FontListFragment fragment = waitForFragment(activity, "font-download-fragment");
            RecyclerView list = fragment.requireView().findViewById(R.id.recycler_view);
            waitFor(() -> list.getAdapter().getItemCount() == 4);
            assertEquals("Fonts", activity.getSupportActionBar().getTitle());

            SearchView search = activity.getSearchView();
            search.setIconified(false);
            search.setQuery("Sans", false);
            // 'Sans' matches DejaVu Sans and DejaVu Sans Mono, and the monospace chip narrows that
            // to the mono family.
            waitFor(() -> list.getAdapter().getItemCount() == 2);
            row(fragment.requireView().findViewById(R.id.chip_group), "monospace").performClick();
            waitFor(() -> list.getAdapter().getItemCount() == 1);
            search.setQuery("", false);
            // Clearing the query brings back all four, so the chip no longer narrows the list once
            // the search is gone.
            waitFor(() -> list.getAdapter().getItemCount() == 4);

            addFont(new File(data, "handwriting/DejaVu Condensed/regular.ttf"), "DejaVuSansCondensed.ttf");
            // SwipeRefreshLayout has no public call that fires its listener, so the private
            // mListener is read by reflection and called the way a pull would call it.
            Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
            refresh.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) refresh.get(activity.getSwipeRefreshLayout())).onRefresh();
            waitForToast("Updated");
            // The handwriting family added on disk appears only after the refresh, making five.
            waitFor(() -> list.getAdapter().getItemCount() == 5);

            ((View) row(list, "100% Display").getParent().getParent()).performClick();
            assertNotNull(findText(dialog().getWindow().getDecorView(), "100% Display"));
            dialog().dismiss();

            ((View) row(list, "DejaVu Serif").getParent()).findViewById(R.id.font_menu_button).performClick();
            chooseFromMenu("700");
            waitFor(() -> fragment.getChildFragmentManager().findFragmentByTag("FONT-FRAGMENT") != null);
            ShadowLooper.idleMainLooper();
            FontDownloadDialog preview = (FontDownloadDialog) fragment.getChildFragmentManager().findFragmentByTag("FONT-FRAGMENT");
            TextView sample = preview.requireDialog().findViewById(R.id.font_preview);
            assertTrue(sample.getText().toString().startsWith("The quick brown fox"));
            click((AlertDialog) preview.requireDialog(), "Download");
            waitForToast("Font installed");
            // The installed file is named after the family, not the variant, and holds the 700
            // variant's bytes.
            assertTrue(FileUtils.contentEquals(new File(data, "serif/DejaVu Serif/700.ttf"),
                    new File(activity.getFilesDir(), ".fonts/DejaVu Serif.ttf")));
        }
    }
}
