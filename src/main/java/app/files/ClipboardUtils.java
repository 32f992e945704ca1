/*
 * Copies text to the system clipboard as a plain-text clip with an empty label and reports the
 * result with a toast; copyText is the non-sensitive case of copyTextMaybeSensitive.
 */
package app.files;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;

import app.resources3.StyleIds;
import app.toast.ToastHelper;

import logging.Log2;

public class ClipboardUtils {
    public static void copyText(Context context, String text) {
        copyTextMaybeSensitive(context, text, false);
    }

    public static void copyTextMaybeSensitive(Context context, String text, boolean isSensitive) {
        // When the text is sensitive a mask is logged in its place, so the value never reaches the
        // debug log.
        Log2.debug("copyToClipboard text %s isSensitive %s", isSensitive ? "***" : text, isSensitive);
        ToastHelper toastHelper = new ToastHelper(context);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // A null clipboard service means nothing is copied, and an error toast is shown instead.
        if (clipboard != null) {
            ClipData clip = ClipData.newPlainText("", text);
            // The sensitive flag rides in the clip description's extras, which can only be set
            // from Android N, so older devices get an unmarked clip.
            if (isSensitive && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                PersistableBundle extras = new PersistableBundle();
                extras.putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true);
                clip.getDescription().setExtras(extras);
            }
            clipboard.setPrimaryClip(clip);
            // The app's own toast is shown only up to S_V2, since later versions show a system
            // copy confirmation.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                toastHelper.showInfo(context.getString(StyleIds.style2));
            }
        } else {
            toastHelper.showByType(context.getString(StyleIds.style1), "err");
        }
    }
}
