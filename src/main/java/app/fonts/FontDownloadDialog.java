/*
 * Shows a dialog titled with a font's name that previews sample text from the "Font Text.md" asset
 * in that font. On "Download" it passes the font file to the DownloadListener. The name and path
 * travel in the argument bundle set by newInstance, so they are still available when the fragment
 * is recreated.
 */
package app.fonts;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import logging.Log2;
import app.files.FileUtils;
import app.resources2.LayoutIds;
import app.resources2.ViewIds;
import app.ui.base.BaseDialogFragment;

import java.io.File;

import app.dialog.DialogBuilder;

public class FontDownloadDialog extends BaseDialogFragment<FontDownloadDialog.DownloadListener>{

    public static FontDownloadDialog newInstance(String name, String fontUri) {
        FontDownloadDialog downloadDialog = new FontDownloadDialog();
        Bundle args = new Bundle();
        args.putString("args-name", name);
        args.putString("args-font-uri", fontUri);
        downloadDialog.setArguments(args);
        return downloadDialog;
    }

    public interface DownloadListener {
        void install(File fontFile);
    }


    private void installFont(File fontFile, DialogInterface d, int buttonId) {
        listener.install(fontFile);
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        Bundle arg = requireArguments();
        String fontName = arg.getString("args-name");
        // The font-uri argument is used directly as a filesystem path, both for the preview
        // typeface and for the file handed to the listener.
        File fileName = new File(arg.getString("args-font-uri"));
        DialogBuilder builder = new DialogBuilder(requireContext());
        builder.setTitle(fontName);
        View contentView = getLayoutInflater().inflate(LayoutIds.dialog_font_download, null);
        builder.setView(contentView);
        builder.setPositiveButton("Download", (dialog, which) -> installFont(fileName, dialog, which));
        TextView fontLabel = contentView.findViewById(ViewIds.font_preview);
        // If the font cannot be loaded or the asset cannot be read, the exception is logged and
        // toasted, but the dialog is still shown with its Download button and no preview.
        try {
            Typeface typeface = Typeface.createFromFile(fileName);
            fontLabel.setTypeface(typeface);
            fontLabel.setText(FileUtils.readString(requireActivity().getAssets().open("Font Text.md")));
        } catch (Exception e) {
            Log2.logException(e);
            showToast(String.format("Error: %s",e),"err");
        }
        return builder.show();
    }


}
