/*
 * Turns the result of a runtime permission request into one of three callbacks sent to every
 * registered PermissionListener: granted, declined, or declined with don't-ask-again. Only the
 * first permission in a result is looked at. The activity held here is needed to ask the platform
 * whether a rationale should be shown, which is how the two declined cases are told apart.
 */
package app.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import logging.Log2;

import org.eu.thedoc.basemodule.common.ListenerRegistry;

/**
 * Listeners are kept by ListenerRegistry. Each notify method logs once and then calls every
 * listener returned by getListeners().
 */
public class PermissionRequestHandler extends ListenerRegistry<PermissionRequestHandler.PermissionListener> {
    /**
     * Always use an activity context.
     */
    private final Activity activity;

    public PermissionRequestHandler(Activity activity) {
        this.activity = activity;
    }

    private void notifyDeclined(String permission, int requestCode) {
        Log2.debug("notifyPermissionDeclined > permission: %s, code: %s", permission, requestCode);
        for (PermissionListener listener : getListeners()) {
            listener.onPermissionDeclined(permission, requestCode);
        }
    }

    private void notifyDeclinedDontAskAgain(String permission, int requestCode) {
        Log2.debug("notifyPermissionDeclinedDontAskAgain > permission: %s, code: %s", permission, requestCode);
        for (PermissionListener listener : getListeners()) {
            listener.onPermissionDeclinedDontAskAgain(permission, requestCode);
        }
    }

    private void notifyGranted(String permission, int requestCode) {
        Log2.debug("notifyPermissionGranted > permission: %s, code: %s", permission, requestCode);
        for (PermissionListener listener : getListeners()) {
            listener.onPermissionGranted(permission, requestCode);
        }
    }

    /**
     * Handles the permission result, always expects only 1 permission in the grant result array;
     *
     * @param requestCode  the request code
     * @param permissions  The requested permissions
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either #PERMISSION_GRANTED or #PERMISSION_DENIED. Never null.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty permissions array only logs a warning, and no listener is notified.
        if (permissions.length < 1) {
            Log2.warn("no permissions on request result");
        } else {
            // Permissions after index 0 are ignored, so callers get correct callbacks only when
            // they request one permission at a time.
            String permission = permissions[0];
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                notifyGranted(permission, requestCode);
            } else {
                // After a denial, true means the user can still be asked again, so it counts as a
                // plain decline; false is reported as don't-ask-again.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    notifyDeclined(permission, requestCode);
                } else {
                    notifyDeclinedDontAskAgain(permission, requestCode);
                }
            }
        }
    }

    /**
     * Every callback carries the permission name and the request code, so one listener can tell
     * several requests apart.
     */
    public interface PermissionListener {
        void onPermissionGranted(String permission, int requestCode);

        void onPermissionDeclined(String permission, int requestCode);

        void onPermissionDeclinedDontAskAgain(String permission, int requestCode);
    }

}
