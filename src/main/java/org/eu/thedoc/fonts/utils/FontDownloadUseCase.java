/*
 * Downloads font files and installs them into the app's private ".fonts" folder. Each public call
 * submits its work to executorService. Success is reported to listeners through a separate hop on
 * executor. Any exception is sent through postMessage as its text instead, so one call produces
 * either a listener callback or a message, never both.
 */
package org.eu.thedoc.fonts.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;

import app.files.FileType;
import app.files.FileUtils;
import org.eu.thedoc.basemodule.common.AsyncNotifier;

public class FontDownloadUseCase extends AsyncNotifier<FontDownloadUseCase.FontFileListener> {
    private final Context context;

    private void installFont(File localFile) {
        // The ".fonts" folder is not created here. If it is absent, opening the output stream
        // throws and the error arrives as a message.
        File folder = new File(context.getFilesDir(), ".fonts");
        File localFont = new File(folder, localFile.getName());
        try {
            // An existing file with the same name is deleted first, so installing again replaces
            // the old font.
            if (localFont.exists()) {
                localFont.delete();
            }
            FileUtils.copyStream(new FileInputStream(localFile), new FileOutputStream(localFont));
            dispatchInstalled();
        } catch (Exception error) {
            postMessage(error.toString());
        }
    }

    private void downloadFont(String url, String name) {
        try {
            URL fontUri = new URL(url);
            // For name "Roboto", the file becomes Roboto.<FONT extension> in the cache directory,
            // and its File is handed to onFontDownloaded.
            File downloaded = new File(context.getCacheDir(), String.format("%s.%s", name, FileType.FONT.extension));
            FileUtils.downloadToFile(fontUri, downloaded);
            dispatchDownloaded(downloaded);
        } catch (Exception error) {
            postMessage(error.toString());
        }
    }

    private void notifyFontInstalled() {
        for (FontFileListener listener : getListeners()) {
            listener.onFontInstalled();
        }
    }

    private void notifyFontDownloaded(File downloaded) {
        for (FontFileListener listener : getListeners()) {
            listener.onFontDownloaded(downloaded);
        }
    }

    private void dispatchInstalled() {
        executor.execute(() -> notifyFontInstalled());
    }

    private void dispatchDownloaded(File downloaded) {
        executor.execute(() -> notifyFontDownloaded(downloaded));
    }

    public void installFontAsync(File localFont) {
        executorService.execute(() -> installFont(localFont));
    }

    /**
     * The parameters are (name, url), but they are passed on as (url, name) to match
     * downloadFont's order.
     */
    public void downloadFontAsync(String name, String url) {
        executorService.execute(() -> downloadFont(url, name));
    }

    public FontDownloadUseCase(Context context) {
        this.context = context;
    }

    public interface FontFileListener extends AsyncNotifier.MessageListener {
        void onFontInstalled();

        void onFontDownloaded(File file);
    }
}
