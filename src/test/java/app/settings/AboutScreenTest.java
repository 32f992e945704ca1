/*
 * Opens the About screen and clicks its preferences in turn: the release notes dialog, then
 * rating, email, channel and privacy policy, then the licence list. Each click is checked against
 * the next started activity recorded on the application's shadow, so the checks depend on the
 * order of the clicks. The licence list's item count is compared with the number of entries in the
 * bundled open_source_licenses.json asset.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.eu.thedoc.basemodule.screens.oss.LicenseFragment;
import org.eu.thedoc.shelper.zenleren.R;
import org.eu.thedoc.shelper.zenleren.screens.MainActivity;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.files.FileUtils;
import testing.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class AboutScreenTest extends AppTestSupport {

    @Test
    public void aboutShowsReleaseNotesLicencesAndSendsTheContactIntents() throws Exception {
        MainActivity activity = launch().get();
        activity.getComponent().createNavigator().openAbout();
        AboutFragment about = waitForFragment(activity, "about-fragment");
        assertEquals("About", activity.getSupportActionBar().getTitle());

        about.findPreference("menu_about_changelog").performClick();
        assertTrue(dialog().isShowing());
        // Searches the dialog's whole view tree for the heading text, not only its title.
        assertNotNull(findText(dialog().getWindow().getDecorView(), "Release notes"));
        dialog().dismiss();

        about.findPreference("menu_about_rate_play_store").performClick();
        // The rating intent's data must name this package in the market scheme.
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
        about.findPreference("menu_about_email").performClick();
        Intent email = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, email.getAction());
        // Email is wrapped in a chooser, so the SENDTO intent is read from the chooser's
        // EXTRA_INTENT extra.
        assertEquals(Intent.ACTION_SENDTO, ((Intent) email.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        about.findPreference("menu_about_telegram_channel").performClick();
        assertTrue(shadowOf(activity.getApplication()).getNextStartedActivity().getDataString().startsWith("https://t.me/"));
        about.findPreference("menu_about_privacy_policy").performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity.getApplication()).getNextStartedActivity().getAction());

        about.findPreference("menu_about_licenses").performClick();
        LicenseFragment licenses = waitForFragment(activity, "license-fragment");
        RecyclerView list = licenses.requireView().findViewById(R.id.license_view);
        // Counts the entries straight from the asset, so the check follows the file instead of a
        // fixed number.
        int entries = new JSONArray(FileUtils.readString(activity.getAssets().open("open_source_licenses.json"))).length();
        // Waiting for laid-out children as well as an adapter makes sure getChildAt(0) below is
        // non-null.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals(entries, list.getAdapter().getItemCount());
        TextView first = list.getChildAt(0).findViewById(R.id.license_project);
        // Only the first entry's text is fixed, and it depends on the order of entries in the
        // asset.
        assertEquals("AndroidX AppCompat 1.3.1", first.getText().toString());
        assertEquals("Licenses", activity.getSupportActionBar().getTitle());
    }
}
