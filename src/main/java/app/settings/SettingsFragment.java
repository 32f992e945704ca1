/*
 * Runs the settings screen, which loads its preferences into the "_settings" store, launches
 * system folder pickers for backup and restore, shows a blocking progress dialog while the
 * exporter and restorer report progress, keeps the font entry's summary current through a
 * LiveData, and reacts to theme preference changes. onCreatePreferences fetches the shared
 * collaborators from the component. onResume registers this fragment with them and onPause removes
 * it, so change, result, backup and restore callbacks reach it only while it is resumed. Picker
 * results return through onActivityResultReceived and are told apart by request code.
 */
package app.settings;

import org.eu.thedoc.shelper.zenleren.R;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.SeekBarPreference;

import app.base.BaseActivity;
import app.base.BaseActivityDialog;

import app.dialog.ConfirmDialogs;

import app.document.Attachment;

import app.files.AndroidUtils;

import app.fonts.FontPickerDialog;

import app.prefs.PreferenceMigrator;

import app.resources2.StringIds;
import app.resources3.StyleIds;

import logging.Log2;

import intents.IntentLauncher;

import backup.BackupContainer;

import app.transfer.BackupExporter;
import app.transfer.DatabaseRestorer;

import preferences.PrefStore;

import org.eu.thedoc.fonts.utils.FontPreferences;
import org.eu.thedoc.shelper.zenleren.screens.dropbox.FilesDropboxActivity;


public class SettingsFragment extends BaseActivityDialog implements SharedPreferences.OnSharedPreferenceChangeListener, BackupExporter.BackupListener, DatabaseRestorer.RestoreListener, FontPickerDialog.FontSelectListener {
    /**
     * Holds the font name shown as the font entry's summary; a value set before the view exists is
     * delivered once the observer in onCreateView becomes active.
     */
    private final MutableLiveData<String> fontSummary = new MutableLiveData<>();
    Preference fontPreference;
    private IntentLauncher activityLauncher;
    private PrefStore prefsStore;
    private ConfirmDialogs restoreDialogs;
    private BackupExporter backupExporter;
    private BackupContainer backupContainer;
    private DatabaseRestorer restorer;
    private ProgressDialog progressDialog;
    /**
     * Carries the overwrite choice from the restore confirmation across the folder picker round
     * trip into restoreFromFolder.
     */
    private boolean restoring;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    private void launchBackupFolderPicker() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // Requests read, write, persistable and prefix grants so onActivityResultReceived can
        // persist write access to the chosen tree.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        String last = prefsStore.getBackupUri();
        // The initial-location extra exists only from Android O, and it is skipped while no backup
        // location has been stored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !last.isEmpty()) {
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse(last));
        }
        // Request code 301 must match the backup branch in onActivityResultReceived.
        activityLauncher.startActivityForResultSafely(intent, 301);
    }

    private void launchRestoreFolderPicker(boolean overwrite) {
        restoring = overwrite;
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // Restore only reads from the tree, so only read access is requested.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        String last = prefsStore.getBackupUri();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !last.isEmpty()) {
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse(last));
        }
        // Request code 302 must match the restore branch in onActivityResultReceived.
        activityLauncher.startActivityForResultSafely(intent, 302);
    }

    @Override
    public void onBackupStarted() {
        // The dialog is indeterminate and not cancelable, so it stays up until onBackupFinished,
        // onMessage or onStop dismisses it.
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void onBackupMessage(String msg) {
        Log2.logFormat("operating on %s", msg);
        // Each message is logged, but it is shown only while the dialog is still up.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage("Processing " + msg);
        }
    }

    @Override
    public void onBackupFinished() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        showInfo("Backup complete");
    }

    @Override
    public void onMessage(String message) {
        // Besides the base handling, any message closes a running progress dialog so it no longer
        // blocks the screen.
        super.onMessage(message);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onActivityResultReceived(final int requestCode, final int resultCode, final Intent data) {
        // A picker that returns no intent ends here for both request codes.
        if (data == null) return;
        Uri branchUri = data.getData();
        // Only the read and write bits of the returned grant can be persisted, so all other flags
        // are masked off.
        int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (requestCode == 301) {
            if (branchUri != null) {
                requireContext().getContentResolver().takePersistableUriPermission(branchUri, takeFlags);
                // Stores the picked tree as the backup location, which also seeds the next
                // picker's initial location. The export itself is started on the component's sync
                // folder.
                prefsStore.setBackupUri(branchUri.toString());
                showInfo("Starting backup..");
                getComponent().getStorageHelper().getExporter().backupTo(getComponent().getSyncFolder());
                restoring = false;
            }
        } else if (requestCode == 302) {
            if (branchUri != null) {
                requireContext().getContentResolver().takePersistableUriPermission(branchUri, takeFlags);
                DocumentFile folder = DocumentFile.fromTreeUri(requireContext(), branchUri);
                showInfo("Restoring backup..");
                // Passes the overwrite choice saved in launchRestoreFolderPicker. The restorer
                // reports back through the RestoreListener methods registered in onResume.
                backupContainer.getRestorer().restoreFromFolder(folder, restoring);
            }
        }
    }

    @Override
    public void onRestoreMessage(String msg) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage("Processing " + msg);
        }
        Log2.logFormat("operating on %s", msg);
    }

    @Override
    public void onRestoreFinished() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        showInfo("Restore complete");
    }

    @Override
    public void onFontSelected(final String key, final Attachment attachment) {
        // A null attachment stands for the default font, so its localized name is shown instead of
        // a title.
        String title = attachment == null
                ? getString(StringIds.defaultFontName)
                : attachment.getTitle();
        fontSummary.setValue(title);
    }

    @Override
    public void onRestoreStarted() {
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // These fields are filled here because onResume, onPause and the callbacks all use them;
        // onResume calls methods on them directly.
        activityLauncher = getComponent().getIntentLauncher();
        prefsStore = getComponent().getSettingsPrefs();
        restoreDialogs = getComponent().getDialogs();
        backupContainer = getComponent().getStorageHelper();
        backupExporter = backupContainer.getExporter();
        restorer = backupContainer.getRestorer();
        // One dialog per fragment is reused for both backup and restore progress.
        progressDialog = new ProgressDialog(getContext());
        PreferenceManager manager = getPreferenceManager();
        // The store name must be set before setPreferencesFromResource so the inflated preferences
        // use the "_settings" store.
        manager.setSharedPreferencesName("_settings");
        setPreferencesFromResource(R.xml.settings_preferences, rootKey);
        fontPreference = manager.findPreference("prefs_font");
        // Reads the font stored under "key", the same key the picker dialog receives in
        // onPreferenceTreeClick. An empty name leaves the summary unset.
        String stored = new FontPreferences(requireContext()).getFontName("key");
        if (!stored.isEmpty()) {
            fontSummary.setValue(stored);
        }
        SeekBarPreference p = manager.findPreference("textsize");
        // Shows the number beside the text-size slider, and is skipped when the XML has no
        // "textsize" entry.
        if (p != null) p.setShowSeekBarValue(true);
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Observing with the view's lifecycle owner stops updates when the view is destroyed and
        // sets them up again for each new view.
        fontSummary.observe(getViewLifecycleOwner(), name -> {
            bindFontSummary(name);
        });

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void bindFontSummary(String key) {
        // Replaces the summary provider on every change. The provider returns the captured name
        // and ignores the preference passed in.
        fontPreference.setSummaryProvider(preference -> fontSummaryOf(key, preference));
    }

    private static CharSequence fontSummaryOf(String key, Preference preference) {
        return key;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes everything onResume registered, in the same set of four.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        activityLauncher.removeListener(this);
        backupExporter.removeListener(this);
        restorer.removeListener(this);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        if ("sync".equals(preference.getKey())) {
            Log2.log("starting dropbox sync activity");
            startActivity(new Intent(getActivity(), FilesDropboxActivity.class));
            return true;
        }
        if ("prefs_backup_folder".equals(preference.getKey())) {
            launchBackupFolderPicker();
            return true;
        }
        if ("prefs_restore_folder".equals(preference.getKey())) {
            Log2.log("starting backup restore activity");
            // The confirmation dialog gets launchRestoreFolderPicker as its callback, which
            // receives the overwrite flag.
            restoreDialogs.showRestoreConfirm(getContext(), this::launchRestoreFolderPicker);
            return true;
        }
        if ("prefs_font".equals(preference.getKey())) {
            // The method still returns false after opening the picker, and the chosen font comes
            // back through onFontSelected.
            AndroidUtils.showDialog(getChildFragmentManager(), FontPickerDialog.newInstance("key"), "font-dialog-fragment");
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        activityLauncher.addListener(this);
        backupExporter.addListener(this);
        restorer.addListener(this);
        try {
            Preference button = getPreferenceManager().findPreference("sync");
            final String date = getComponent().getLastSyncText();
            // The text "No Last sync" is replaced by a prompt to connect to Dropbox; any other
            // text is shown as it is.
            if (button != null) button.setSummary(date.equals("No Last sync") ? "Connect to Dropbox" : date);
        } catch (NullPointerException e) {
            // A NullPointerException during the lookup is logged, and the summary keeps its
            // previous value.
            Log2.logException(e);
        }
    }

    @Override
    public void onSharedPreferenceChanged(@NonNull final SharedPreferences sharedPrefs, final String key) {

        // Reads the current theme mode on every change, defaulting to 0 when unset. A non-numeric
        // stored value makes parseInt throw NumberFormatException.
        final int type = Integer.parseInt(sharedPrefs.getString(getString(StyleIds.modeKey), String.valueOf(0)));

        if (getString(StyleIds.modeKey).equals(key)) {

            // Migrates the stored preferences to the new mode, then recreates the activity so the
            // new theme takes effect.
            PreferenceMigrator.migrate(requireContext(), prefsStore, type);
            requireActivity().recreate();

        } else if (getString(StyleIds.accentColorKey).equals(key)) {

            String fontId = String.valueOf(0);
            // Copies the accent into the key for the current mode. For example, mode 1 with accent
            // "5" stores "5" under the mode-1 key and then applies accent 5. Other modes store
            // nothing but still apply the accent.
            if (type == 0) {

                prefsStore.putString(getString(StyleIds.accentColorKeyMode0), sharedPrefs.getString(key, fontId));

            } else if (type == 1) {

                prefsStore.putString(getString(StyleIds.accentColorKeyMode1), sharedPrefs.getString(key, fontId));

            }
            ((BaseActivity) requireActivity()).theme.updateAccentIfChanged(Integer.parseInt(sharedPrefs.getString(key, fontId)));

        } else if (getString(StyleIds.surfaceColorKey).equals(key)) {

            // Uses the same per-mode copy for the surface color, except that a missing value
            // defaults to "1" in mode 1. The value applied afterwards defaults to "0".
            if (type == 0) {

                prefsStore.putString(getString(StyleIds.surfaceColorKeyMode0), sharedPrefs.getString(key, "0"));

            } else if (type == 1) {

                prefsStore.putString(getString(StyleIds.surfaceColorKeyMode1), sharedPrefs.getString(key, "1"));

            }
            ((BaseActivity) requireActivity()).theme.updateSurfaceIfChanged(Integer.parseInt(sharedPrefs.getString(key, "0")));

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        getComponent().getNavigationHost().setNavigationEnabled(true);
        getComponent().getNavigationHost().setTitle("Settings");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismisses a running dialog when the screen stops; later progress messages then skip it
        // because it is no longer showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
