/*
 * Singleton that launches Android intents to share files, pick files or images and open URLs, then
 * passes activity results back to registered listeners. Callers bind the current Activity with
 * withActivity before calling any instance method that launches something, because every launch
 * goes through that stored field. The host activity must forward its onActivityResult to
 * handleActivityResult. Successful results are handed to the inherited executor, which calls each
 * registered ResultListener. Launch failures inside the Safely helpers become posted messages
 * instead of exceptions.
 */
package intents;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsIntent;

import logging.Log2;

import org.eu.thedoc.basemodule.common.AsyncNotifier;

import app.files.AndroidUtils;
import app.files.FileType;

public class IntentLauncher extends AsyncNotifier<IntentLauncher.ResultListener> {
    /**
     * The static singleton keeps whichever Activity was bound last until withActivity is called
     * again.
     */
    @SuppressLint("StaticFieldLeak")
    private static final IntentLauncher INSTANCE = new IntentLauncher();
    private Activity activity;

    /**
     * setFlags replaces any earlier flags with NEW_TASK before the read grant is added, so the
     * receiver can read shareUri. The write grant is added only when readOnly is false. The caller
     * gets a chooser wrapping the send intent, not the send intent itself.
     */
    private Intent createShareIntent(Uri shareUri, String mimeType, boolean readOnly) {
        Intent shareIntent = new Intent();
        shareIntent.setDataAndType(shareUri, mimeType);
        shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!readOnly) {
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        Log2.debug("sharing %s", shareIntent.toString());
        return Intent.createChooser(shareIntent, "Share File");
    }

    public static IntentLauncher getInstance() {
        return INSTANCE;
    }

    private void dispatchResult(int requestCode, int resultCode, Intent data) {
        for (ResultListener listener : getListeners()) {
            listener.onActivityResultReceived(requestCode, resultCode, data);
        }
    }

    private void dispatchResultAsync(int requestCode, int resultCode, Intent data) {
        executor.execute(() -> dispatchResult(requestCode, resultCode, data));
    }

    /**
     * Static variant that needs only a Context. Any exception from building or launching the
     * custom tab falls back to a plain ACTION_VIEW intent, and that fallback is not caught, so its
     * failure reaches the caller.
     */
    public static void openCustomTab(Context context, String url) {
        try {
            CustomTabsIntent intent = new CustomTabsIntent.Builder()
                    .setShowTitle(true)
                    .build();
            intent.launchUrl(context, Uri.parse(url));
        } catch (Exception e) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        }
    }

    private void launchFilePicker(int requestCode, boolean allowMultiple, String... mimeTypes) {
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (allowMultiple)
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        this.startActivityForResultSafely(intent, requestCode);
    }

    private void pickFiles(int requestCode, String... mimeTypes) {
        launchFilePicker(requestCode, false, mimeTypes);
    }

    private void startActivitySafely(Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            postMessage(e.toString());
        }
    }

    public void startActivityForResultSafely(Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            postMessage(e.toString());
        }
    }

    /**
     * Only RESULT_OK results reach listeners; any other result is only logged. data may still be
     * null on success.
     */
    public void handleActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Log2.debug("received %s request code with resultCode %s", requestCode, resultCode);
        if (data != null)
            Log2.debug("with data %s", data.toString());
        final boolean success = resultCode == Activity.RESULT_OK;
        if (success) {
            dispatchResultAsync(requestCode, resultCode, data);
        } else {
            Log2.warn("Intent Result Not Ok");
        }
    }

    /**
     * Instance variant bound to the stored activity. If the custom tab fails, the ACTION_VIEW
     * fallback goes through startActivitySafely, so a second failure is posted as a message.
     */
    public void openUrl(String url) {
        try {
            CustomTabsIntent intent = new CustomTabsIntent.Builder()
                    .setShowTitle(true)
                    .build();
            intent.launchUrl(activity, Uri.parse(url));
        } catch (Exception e) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivitySafely(intent);

        }
    }

    public void pickFontFile(int requestCode) {
        pickFiles(requestCode, FileType.FONT.mime);
    }

    /**
     * Shows a chooser over image GET_CONTENT, with the MediaStore ACTION_PICK intent added as an
     * extra initial choice. Unlike the file pickers it calls startActivityForResult directly, so
     * launch exceptions propagate to the caller.
     */
    public void pickImage(int requestCode) {
        final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");
        final Intent mediaStoreIntent = new Intent(Intent.ACTION_PICK);
        mediaStoreIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Image");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{mediaStoreIntent});
        activity.startActivityForResult(chooserIntent, requestCode);
    }

    public void pickDataFile(int requestCode) {
        launchFilePicker(requestCode, true, "text/csv"
                , "text/comma-separated-values"
                , "application/json"
                , "application/octet-stream", "application/zip");
    }

    public IntentLauncher withActivity(Activity activity) {
        this.activity = activity;
        return INSTANCE;
    }

    public void shareFile(Context context, String path, String name, String mimeType) {
        Intent shareIntent = createShareIntent(AndroidUtils.getShareUri(context, path, name)
                , mimeType, true);
        startActivitySafely(shareIntent);
    }

    /**
     * requestCode is the one the launching method was given, so a listener can ignore results it
     * did not ask for. resultCode is always RESULT_OK here, because no other result is dispatched.
     */
    public interface ResultListener extends AsyncNotifier.MessageListener {

        void onActivityResultReceived(int requestCode, int resultCode, Intent data);
    }
}
