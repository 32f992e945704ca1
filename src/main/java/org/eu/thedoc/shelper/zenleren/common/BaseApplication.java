/*
 * Prepares the process at startup: it puts BouncyCastle first among the security providers and
 * asks Play services to update the platform provider, picks a Timber tree and crash collection
 * from a stored boolean preference, creates working folders, deletes some cache files and copies
 * bundled font assets into app storage. onCreate runs these steps in a fixed order. getSettings
 * builds one PreferenceProvider on first use and returns it to every later caller. The result of
 * the provider install arrives later through the two listener callbacks, which only log it.
 */
package org.eu.thedoc.shelper.zenleren.common;

import timber.log.Timber;

import com.google.android.gms.security.ProviderInstaller;

import android.app.Application;
import android.content.Intent;
import android.content.res.AssetManager;

import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.files.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Security;
import java.util.function.Supplier;

import com.google.android.gms.common.GoogleApiAvailabilityLight;

import org.eu.thedoc.shelper.zenleren.R;

import logging.ErrorLogTree;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import app.di.PreferenceProvider;

import reporting.CrashReportingTree;

/**
 * Initialize the application, preferences, storage, logging..
 */
public class BaseApplication extends Application implements ProviderInstaller.ProviderInstallListener {
    /**
     * Null until the first getSettings call, which creates it; every later call reuses that
     * instance.
     */
    private PreferenceProvider settings;

    /**
     * Each folder is logged only when it was missing and mkdir succeeded, so folders that already
     * exist are passed over without a message. mkdir creates one level only, so each parent has to
     * exist already.
     */
    private void prepareStorage() {
        File usrWorkingDIR = getExternalFilesDir(null),
                filesDir = getFilesDir(),
                backupDIR = new File(usrWorkingDIR, "//csv"),
                dbDir = new File(filesDir, "//DB//"),
                imagesFolder = new File(filesDir, "//Media//");
        if (!dbDir.exists() && dbDir.mkdir())
            Timber.i("Creating dbfoler %s", dbDir.getAbsolutePath());
        if (!backupDIR.exists() && backupDIR.mkdir())
            Timber.i("Creating backupDIR %s", backupDIR.getAbsolutePath());
        if (!imagesFolder.exists() && imagesFolder.mkdir())
            Timber.i("Creating imagesFolder %s", imagesFolder.getAbsolutePath());
        // listFiles returns null if the cache directory can't be listed, hence the null check;
        // only the directory's top-level entries are scanned.
        File[] backupFiles = getCacheDir().listFiles(BaseApplication::isCacheFile);
        if (backupFiles != null) for (File f : backupFiles)
            if (f.delete())
                Timber.i("deleting cache file %s", f.getAbsolutePath());
        prepareAssetFolder("fonts", ".fonts");
    }

    /**
     * Matches on the end of the path only, not on a dotted extension: "backup.zip" matches, and so
     * does a name such as "xcsv" that has no dot.
     */
    private static boolean isCacheFile(File f) {
        String path = f.getPath();
        return (path.endsWith("csv") || path.endsWith("json")
                || path.endsWith("shz") || path.endsWith("zip"));
    }

    /**
     * mkdirs also creates missing parents of getFilesDir()/dest. Any exception, including an
     * IOException from copyAssets, is logged and swallowed, so startup continues without the
     * assets.
     */
    private void prepareAssetFolder(String assetPath, String dest) {
        try {
            File fontsDirectory = new File(getFilesDir(), dest);
            if (!fontsDirectory.exists()) if (fontsDirectory.mkdirs()) {
                Timber.i("created folder:%s", fontsDirectory.getAbsolutePath());
            }
            copyAssets(assetPath, fontsDirectory);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Removing the provider named "BC" first drops any earlier copy, so the BouncyCastle instance
     * at position 1 is preferred for algorithm lookups. installIfNeededAsync reports back to this
     * object through onProviderInstalled or onProviderInstallFailed.
     */
    private void installBouncyCastle() {
        try {
            Security.removeProvider("BC");
            Security.insertProviderAt(new BouncyCastleProvider(), 1);
            ProviderInstaller.installIfNeededAsync(this, this);
        } catch (Exception x) {
            Timber.e(x, "Couldn't add BountyCastle");
        }
    }

    private void setupLogging(boolean errorsOnly) {
        // Collection is switched off first and turned back on only when errorsOnly is false. With
        // the preference unset (false), CrashReportingTree is used and collection is enabled.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
        // The Supplier is called straight away, so the side effect of turning collection on runs
        // only in the branch that is not errorsOnly.
        Timber.plant((errorsOnly
                ? new ErrorLogTree()
                : ((Supplier<Timber.Tree>) () -> {
                    FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
                    return new CrashReportingTree();
                }).get()));
    }

    @Override
    public void onProviderInstalled() {
        Timber.i(".onProviderInstalled");

    }

    /**
     * isUserResolvableError decides only which of the two warnings is logged; the passed intent is
     * not used.
     */
    @Override
    public void onProviderInstallFailed(int errorCode, @Nullable Intent intent) {
        Timber.w(".onProviderInstallFailed");
        if (GoogleApiAvailabilityLight.getInstance().isUserResolvableError(errorCode)) {
            Timber.w(" .play-services-not-enabled");
        } else {
            Timber.w(" .play-services-not-available");
        }
    }

    /**
     * A file is copied only when its destination does not exist yet, so existing files are never
     * overwritten and a second run copies nothing. Asset paths are built as "folder/filename", for
     * example "fonts/a.ttf". IOException goes to the caller, which is prepareAssetFolder here.
     */
    public void copyAssets(String folder, File dest) throws IOException {
        AssetManager assetManager = getAssets();
        for (String filename : assetManager.list(folder)) {
            File outFile = new File(dest, filename);
            if (!outFile.exists()) {
                InputStream in = assetManager.open(String.format("%s/%s", folder, filename));
                FileOutputStream out = new FileOutputStream(outFile);
                FileUtils.copyStream(in, out);
            }
        }
    }

    public PreferenceProvider getSettings() {
        if (settings == null) settings = new PreferenceProvider(this);
        return settings;
    }

    @Override
    public void onCreate() {
        // Order matters. The provider comes first, then logging, which reads the stored preference
        // through getSettings(). Storage comes last, so its Timber.i calls run after Timber.plant has
        // been given a tree.
        super.onCreate();
        installBouncyCastle();
        // The preference key comes from a string resource, so the stored value is looked up under
        // that resource's text.
        setupLogging(getSettings().getSettingsPrefs().getBoolean(getString(R.string.pref_errors_only_logging), false));
        prepareStorage();
    }
}
