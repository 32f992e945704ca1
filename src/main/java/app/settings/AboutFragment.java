/*
 * Shows the about screen as a preference list loaded from an XML resource. Taps on its entries
 * open the changelog dialog, a store rating prompt, a feedback email, a Telegram group, the
 * privacy policy or the open-source license list.
 */
package app.settings;

import org.eu.thedoc.shelper.zenleren.R;

import android.os.Bundle;

import androidx.preference.Preference;

import app.base.BaseActivityDialog;

import app.files.AndroidUtils;


import org.eu.thedoc.shelper.zenleren.utils.FileUtils;

public class AboutFragment extends BaseActivityDialog {

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.about_preferences, rootKey);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // Dispatches on the tapped preference's key; a key not listed here falls through with no
        // action.
        switch (preference.getKey()) {
            case "menu_about_changelog":
                getComponent().getDialogs().showChangelog(getContext());
                break;
            case "menu_about_rate_play_store":
                AndroidUtils.rateApp(getContext());
                break;
            case "menu_about_email":
                FileUtils.sendFeedbackEmail(getContext());
                break;
            case "menu_about_telegram_channel":
                FileUtils.joinTelegramGroup(getContext());
                break;
            case "menu_about_privacy_policy":
                FileUtils.openPrivacyPolicy(getContext());
                break;
            case "menu_about_licenses":
                getComponent().getLicenseHelper().showLicenses("open_source_licenses.json");
                break;
        }
        // Returns false for every key, so the click is never reported as consumed, even after an
        // action ran.
        return false;
    }

    @Override
    public void onStart() {
        // Sets the host's title and navigation state on each start, so they are restored when this
        // screen comes back into view.
        super.onStart();
        getComponent().getNavigationHost().setTitle("About");
        getComponent().getNavigationHost().setNavigationEnabled(true);
    }
}
