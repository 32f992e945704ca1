/*
 * Font picker dialog that lists fonts from the app's private ".fonts" folder. The user can choose
 * one, import a file into that folder, delete one by long press, open the download list, or pick
 * "None". A choice is saved in FontPreferences under the key given to newInstance and reported
 * through FontSelectListener. A FontFileLoader created in onAttach delivers lists to
 * onFilesLoaded, which passes them to the adapter, and import and delete call reload so the list
 * refreshes.
 */
package app.fonts;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import logging.Log2;
import app.document.Attachment;
import app.files.FileUtils;
import app.files.UriFileNames;
import app.fonts.list.FontListFragment;
import app.resources2.LayoutIds;
import app.resources2.StringIds;
import app.resources2.ViewIds;
import app.resources3.StyleIds;
import app.ui.base.BaseDialogFragment;
import app.dialog.DialogBuilder;
import ui.navigation.ContainerProvider;
import ui.navigation.FragmentNavigator;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.eu.thedoc.fonts.utils.FontPreferences;

import storage.FontFileLoader;
import storage.FontFileStore;

/**
 * Fonts Fragment
 * Download, pick local or None (default)
 **/
public class FontPickerDialog extends BaseDialogFragment<FontPickerDialog.FontSelectListener> implements FontFileLoader.LoadListener {

    public static FontPickerDialog newInstance(String selectionKey) {
        Bundle arg = new Bundle();
        arg.putString("key-args", selectionKey);
        FontPickerDialog fragment = new FontPickerDialog();
        fragment.setArguments(arg);
        return fragment;
    }

    private FontFileLoader loader;

    /**
     * Request code 1 must match the case handled in onActivityResultReceived.
     */
    private void onPickFileClick(View ignored) {
        showInfo("Select font file");
        resultDispatcher.pickFontFile(1);
    }

    private void onDownloadClick(View ignored) {
        // The host activity must implement ContainerProvider, or this cast throws.
        new FragmentNavigator(
          getActivity(),
          (ContainerProvider) getActivity(),
          requireActivity().getSupportFragmentManager()
        ).showOrRestore(FontListFragment.newInstance(), "font-download-fragment");
    }

    /**
     * Bound to the "None" button. It saves the default font name with an empty path as the font, then
     * reports a null font.
     */
    private void onNoneClick(FontPreferences fontPreferences, String selectionKey, DialogInterface d, View ignored) {
        showInfo(getString(StringIds.defaultFontName));
        fontPreferences.saveFont(selectionKey,getString(StringIds.defaultFontName),"");
        listener.onFontSelected(selectionKey,null);
        d.dismiss();
    }

    private void bindButtons(FontPreferences fontPreferences, String selectionKey, DialogInterface dialog) {
        // AlertDialog buttons exist only once the dialog is shown, so they are bound here rather
        // than in onCreateDialog. Setting the listener on the Button itself replaces the default
        // click handling, so Import and Download leave the dialog open and None dismisses it
        // explicitly.
        AlertDialog dialogInterface = (AlertDialog) dialog;
        dialogInterface.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(this::onPickFileClick);
        dialogInterface.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(this::onDownloadClick);
        dialogInterface.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(v -> this.onNoneClick(fontPreferences, selectionKey, dialog, v));
    }

    private FontListAdapter adapter;

    /**
     * Lets the anonymous ItemListener in onCreateDialog reach the loader of the enclosing dialog.
     */
    static FontFileLoader getFontLoader(FontPickerDialog thiz) {
        return thiz.loader;
    }

    @Override
    public void onFilesLoaded(List<Attachment> models) {
        adapter.submitList(models);
    }

    @Override
    public void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
        super.onActivityResultReceived(requestCode, resultCode, data);
        switch (requestCode) {
            // font file picked: copy it into the app's font folder
            case 1:
                // A result without a data URI shows the "Uri data null" message instead of copying
                // anything.
                if (data != null && data.getData() != null) {
                    try {
                        Uri response = data.getData();
                        // The destination name comes from UriFileNames.getSafeFileName. A file of
                        // the same name already in ".fonts" is overwritten, because
                        // FileOutputStream truncates it.
                        String fromFileName = UriFileNames.getSafeFileName(getContext(), response);
                        File toFile = new File(new File(requireContext().getFilesDir(), ".fonts"), fromFileName);
                        BufferedInputStream inputStream = new BufferedInputStream(
                                requireContext().getContentResolver().openInputStream(response));
                        FileOutputStream outputStream = new FileOutputStream(toFile);
                        FileUtils.copyStream(inputStream, outputStream);
                        showInfo(getString(StyleIds.success_message));
                        // Reloading after the copy lets the loader report the updated folder,
                        // including the imported font, through onFilesLoaded.
                        loader.reload(false);
                    } catch (Exception e) {
                        // Any failure while opening, creating or copying is reported by its
                        // exception text, and the list is not reloaded.
                        onMessage(e.toString());
                    }
                } else {
                    showInfo("Uri data null");
                }
                break;
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // ".fonts" must match the folder written in onActivityResultReceived. The loader is set up
        // here so that it exists before onCreateDialog and result handling use it.
        FontFileStore fileStore = new FontFileStore(requireContext(), ".fonts");
        // Each attach creates a new store and loader. The listener registered here is removed in
        // onDestroy.
        this.loader = fileStore.loader;
        loader.addListener(this);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        String selectionKey = requireArguments().getString("key-args");
        FontPreferences fontPreferences = new FontPreferences(requireContext());

        DialogBuilder builder = new DialogBuilder(requireContext());
        builder.setTitle("Font");

        View contentView = getLayoutInflater().inflate(LayoutIds.dialog_font_picker, null);
        builder.setView(contentView);
        RecyclerView recyclerView = contentView.findViewById(ViewIds.recycler_view);
        // The adapter field is assigned inline so that onFilesLoaded can reach it.
        recyclerView.setAdapter(adapter = new FontListAdapter(getLayoutInflater(), new FontListAdapter.ItemListener() {
            @Override
            public void onItemClick(Attachment item) {
                // Stores the title with the URI's local path, tells the listener, and only then
                // closes the picker.
                fontPreferences.saveFont(selectionKey, item.getTitle(), item.getUri().getPath());
                listener.onFontSelected(selectionKey, item);
                dismiss();
            }

            private void deleteFont(DocumentFile toDocumentFile, DialogInterface d, int buttonId) {
                // Success is shown and the list reloaded only when the delete succeeds. A failed
                // delete changes nothing on screen.
                if (toDocumentFile.delete()) {
                    Log2.logInfo("deleted font uri %s", toDocumentFile.getUri());
                    showInfo(getString(StyleIds.success_message));
                    FontPickerDialog.getFontLoader(FontPickerDialog.this).reload(false);
                }
            }

            @Override
            public boolean onItemLongClick(Attachment item) {
                // The long press is consumed only for an item that resolves to an existing file.
                // Otherwise false is returned and the press is not handled.
                DocumentFile toDocumentFile = FileUtils.toDocumentFile(getContext(), item.getUri());
                if (toDocumentFile != null && toDocumentFile.isFile()) {
                    DialogBuilder builder = new DialogBuilder(getContext());
                    builder.setTitle("Confirm");
                    builder.setMessage("Do you want to delete " + item.getTitle());
                    builder.setPositiveButton("Delete", (d, b) -> deleteFont(toDocumentFile, d, b));
                    builder.setNegativeButton("Cancel", null);
                    builder.show();
                    return true;
                }
                return false;
            }
        }));

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Loading starts after the adapter is attached, so the first list delivered has a place to
        // go.
        loader.reload(false);
        // The null listeners only make these buttons appear. Their real handlers are set in
        // bindButtons once the dialog is shown.
        builder.setPositiveButton("Import", null);
        builder.setNegativeButton("None", null);
        builder.setNeutralButton("Download", null);

        Dialog dialog = builder.create();
        dialog.setOnShowListener(d -> bindButtons(fontPreferences, selectionKey, d));
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        loader.removeListener(this);
    }

    public interface FontSelectListener {
        void onFontSelected(String key, Attachment font);
    }
}
