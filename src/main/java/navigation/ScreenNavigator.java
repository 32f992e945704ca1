/*
 * Central place for moving between app screens, built over a FragmentNavigator. Each open method
 * creates its fragment through the fragment's newInstance factory and hands it to the navigator
 * with a fixed string tag, so every screen is always registered under the same tag.
 * openDatabaseList uses popToAndReplace, openQuestion switches between navigateTo and
 * showOrRestore, and every other screen goes through showOrRestore; goBack calls navigateUp.
 * Screens that need a database name or an item id get them as arguments.
 */
package navigation;

import ui.changelog.ChangelogFragment;

import androidx.annotation.Nullable;

import app.media.MediaFragment;

import app.questions.QuestionListFragment;

import java.util.List;

import org.eu.thedoc.gallery.screens.GalleryFragment;

import app.databases.list.DatabaseListFragment;

import questionedit.QuestionFragment;

import study.StudyFragment;

import app.settings.AboutFragment;
import app.settings.SettingsFragment;

import ui.navigation.FragmentNavigator;

import org.eu.thedoc.basemodule.screens.oss.LicenseFragment;

public class ScreenNavigator {

    private final FragmentNavigator navigator;

    public ScreenNavigator(FragmentNavigator navigator) {
        this.navigator = navigator;
    }

    public void goBack() {
        this.navigator.navigateUp();
    }

    public void openDatabaseList() {
        // Uses popToAndReplace instead of showOrRestore, the only method that does.
        navigator.popToAndReplace(DatabaseListFragment.newInstance(), "database-fragment");
    }

    public void openGallery(final int index, final List<String> filenames) {
        navigator.showOrRestore(GalleryFragment.newInstance(index, filenames), "gallery-fragment");
    }

    public void openGalleryFirst(final List<String> filenames) {
        // Same as openGallery with starting index 0.
        this.openGallery(0, filenames);
    }

    public void openJournal(final String db) {
        navigator.showOrRestore(ChangelogFragment.newInstance(db), "journal-fragment");
    }

    public void openLicense(final String db) {
        navigator.showOrRestore(LicenseFragment.newInstance(db), "license-fragment");
    }

    public void openMedia(final String db) {
        navigator.showOrRestore(MediaFragment.newInstance(db), "media-fragment");
    }

    public void openQuestionEdit(final Long id, final String db) {
        navigator.showOrRestore(QuestionFragment.newInstance(id, db), "question-edit-fragment");
    }

    public void openQuestionList(final String db, final int index) {
        navigator.showOrRestore(QuestionListFragment.newInstance(db, index), "question-list-fragment");
    }

    public void openQuestion(final String db, @Nullable final Integer questionId, final boolean create) {
        // Both branches build the same fragment under the same tag; only the navigator call
        // differs, navigateTo when create is true. questionId may be null.
        if (create) {
            navigator.navigateTo(StudyFragment.newInstance(db, questionId), "question-fragment");
        } else {
            navigator.showOrRestore(StudyFragment.newInstance(db, questionId), "question-fragment");
        }
    }

    public void openAbout() {
        navigator.showOrRestore(AboutFragment.newInstance(), "about-fragment");
    }

    public void openSettings() {
        navigator.showOrRestore(SettingsFragment.newInstance(), "settings-fragment");
    }
}
