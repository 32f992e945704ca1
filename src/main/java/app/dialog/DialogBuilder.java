/*
 * Material alert dialog builder that every dialog here is built with; it adds nothing to its base.
 */
package app.dialog;

import android.content.Context;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * The app's alert dialog builder.
 */
public class DialogBuilder extends MaterialAlertDialogBuilder {

    public DialogBuilder(Context context) {
        super(context);
    }
}
