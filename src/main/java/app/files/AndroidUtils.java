/*
 * Static helpers that wrap framework calls. rateApp depends on openLink letting
 * ActivityNotFoundException escape, so it can retry with the web address. showDialogOnce adds a
 * tag lookup before showDialog. The class is never instantiated.
 */
package app.files;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Helpers around the Android framework: colours, links, dialogs and the keyboard.
 */
public final class AndroidUtils {

    private AndroidUtils() {
    }

    /**
     * "#RRGGBB" of a colour; the alpha is dropped.
     */
    public static String toHexColor(int color) {
        // Masking with 0xFFFFFF drops the top byte, so 0x80FF0000 gives "#FF0000". %06X pads to
        // six digits, so 0xFF0000FF gives "#0000FF".
        return String.format("#%06X", 0xFFFFFF & color);
    }

    /**
     * The theme's colour for icons on the current surface.
     */
    public static int getThemeColor(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorControlNormal, value, true);
        // resolveAttribute follows references. When the attribute points at a colour resource,
        // resourceId is set and the colour is loaded from it; otherwise data holds the colour
        // value itself.
        return value.resourceId != 0 ? context.getColor(value.resourceId) : value.data;
    }

    public static void openLink(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a context that is not an activity start the viewer. With no app to handle
        // the URI, startActivity throws ActivityNotFoundException to the caller.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the app's page in the Play Store app, or on the web where the store is missing.
     */
    public static void rateApp(Context context) {
        String packageName = context.getPackageName();
        try {
            openLink(context, "market://details?id=" + packageName);
        } catch (ActivityNotFoundException e) {
            openLink(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    public static void showDialog(FragmentManager manager, DialogFragment dialog, String tag) {
        dialog.show(manager, tag);
    }

    /**
     * Shows the dialog unless one with the same tag is already showing.
     */
    public static void showDialogOnce(FragmentManager manager, DialogFragment dialog, String tag) {
        if (manager.findFragmentByTag(tag) == null) {
            showDialog(manager, dialog, tag);
        }
    }

    public static void showKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus comes first because the input method shows only for the focused view.
        view.requestFocus();
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * The content URI under which the FileProvider of this authority serves a local file, given
     * as a path or a file:// URI.
     */
    public static Uri getShareUri(Context context, String authority, String fileUri) {
        return FileProvider.getUriForFile(context, authority, new File(Uri.parse(fileUri).getPath()));
    }
}
