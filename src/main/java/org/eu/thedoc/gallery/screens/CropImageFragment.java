/*
 * Crops an image file and writes the result back over the same file. The image is decoded on the
 * background executor and shown on the main one. Save takes the cropped bitmap, writes it on the
 * background executor, and then returns to the main executor, where it either reports success and
 * goes back or shows the error. The file path comes from the uri string stored in the arguments by
 * newInstance, so the fragment needs those arguments.
 */
package org.eu.thedoc.gallery.screens;

import org.eu.thedoc.shelper.zenleren.R;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.canhub.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.base.BaseActivityFragment;
import imaging.ImageLoaderProvider;
import logging.Log2;

/**
 * Crops a local image in place: the image is shown in a CropImageView, and "save" writes the
 * cropped part back to the same file.
 */
public class CropImageFragment extends BaseActivityFragment {

    private static final String FRAGMENT_ARGS_URL = "args-uri";

    private CropImageView cropImageView;

    /**
     * The uri goes into the arguments, so the fragment can rebuild it after being recreated.
     */
    public static CropImageFragment newInstance(String uri) {
        CropImageFragment fragment = new CropImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString(FRAGMENT_ARGS_URL, uri);
        fragment.setArguments(bundle);
        return fragment;
    }

    private File getImageFile() {
        // Only the path part of the uri is used, so the string must name a file on local storage.
        return new File(Uri.parse(getArguments().getString(FRAGMENT_ARGS_URL)).getPath());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        cropImageView = (CropImageView) inflater.inflate(R.layout.fragment_crop_gallery, container, false);
        File file = getImageFile();
        // Decoding may be slow, so it runs in the background, while the view itself is only
        // touched on the main thread.
        backgroundExecutor.execute(() -> {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            mainExecutor.execute(() -> cropImageView.setImageBitmap(bitmap));
        });
        return cropImageView;
    }

    @Override
    public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_crop_gallery, menu);
    }

    @Override
    public boolean onMenuItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.crop_save) {
            Bitmap bitmap = cropImageView.getCroppedImage();
            // There is no crop until the image has loaded; the item is still reported as handled,
            // so a tap then does nothing.
            if (bitmap != null) {
                File file = getImageFile();
                backgroundExecutor.execute(() -> writeImage(bitmap, file));
            }
            return true;
        }
        return super.onMenuItemSelected(item);
    }

    private void writeImage(Bitmap bitmap, File file) {
        // Only a name ending in ".png", in any case, is written as PNG; every other extension gets
        // JPEG, so the file keeps its original name.
        Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps the most JPEG detail; PNG is lossless and ignores the value.
            bitmap.compress(format, 100, out);
            Log2.debug("> cropped file: %s", file);
            mainExecutor.execute(this::onCropSaved);
        } catch (IOException e) {
            Log2.error(e);
            mainExecutor.execute(() -> onMessage(e.toString()));
        }
    }

    private void onCropSaved() {
        // The loader would otherwise keep showing the uncropped image.
        ImageLoaderProvider.invalidate(getContext());
        // Clearing the cache comes first, so the screen it returns to loads the cropped file.
        showInfo(getString(R.string.gallery_crop_saved));
        navigateBack();
    }
}
