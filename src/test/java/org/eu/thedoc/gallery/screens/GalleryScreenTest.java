/*
 * Drives the gallery screen under Robolectric through the app's navigator. The gallery is opened
 * on a mix of local image files and a web address, and each page is waited on until its image is
 * in the PhotoView. The first test walks one pager through sharing a local file, deleting a page
 * after confirmation, and the reduced menu of a web page. It then crops an image in place. The
 * second test rebinds one view holder from a slow load back to a fast one. It checks that the late
 * result of the slow load does not replace the image now bound.
 */
package org.eu.thedoc.gallery.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Menu;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.canhub.cropper.CropImageView;

import org.eu.thedoc.shelper.zenleren.R;
import org.eu.thedoc.shelper.zenleren.screens.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import coil.memory.MemoryCache;
import imaging.ImageLoaderProvider;
import io.getstream.photoview.PhotoView;
import resources.IdResources;
import testing.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class GalleryScreenTest extends AppTestSupport {

    private static String title(MainActivity activity) {
        // String.valueOf turns a null title into "null" instead of throwing, so waitFor checks can
        // run before a title is set.
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    @Test
    public void galleryPagesDeletesSharesCopiesAndCrops() throws Exception {
        MainActivity activity = launch().get();
        File folder = new File(activity.getFilesDir(), "Media/gallery.db");
        folder.mkdirs();
        File first = writeImage(new File(folder, "IMG_first.png"), 200, 120);
        File second = writeImage(new File(folder, "IMG_second.png"), 200, 120);
        String web = "https://example.com/picture.png";
        // The pager opens at index 0. The list holds two file URIs and one https address, so local
        // and web pages are both covered.
        activity.getComponent().createNavigator().openGallery(0, Arrays.asList(
                Uri.fromFile(first).toString(), Uri.fromFile(second).toString(), web));

        waitFor(() -> activity.findViewById(IdResources.galleryPager) != null);
        ViewPager2 pager = activity.findViewById(IdResources.galleryPager);
        assertEquals(3, pager.getAdapter().getItemCount());
        waitFor(() -> "IMG_first.png".equals(title(activity)));
        // ViewPager2 hosts its pages in an internal RecyclerView, which is its first child.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        // A page counts as loaded only once a holder is attached and its PhotoView has a drawable.
        waitFor(() -> pages.getChildCount() > 0
                && ((PhotoView) pages.getChildAt(0).findViewById(IdResources.galleryPhoto)).getDrawable() != null);

        // a local file is shared through the file provider, read-only
        shadowOf(activity).clickMenuItem(IdResources.galleryMenuShare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        // A local file is shared as a content URI from the app's file provider, not as a file URI.
        assertEquals("org.eu.thedoc.shelper.zenleren.fileProvider", shared.getAuthority());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Only read permission is granted to the receiving app, and write permission is not.
        assertEquals(0, share.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // the second page is deleted after the confirm
        pager.setCurrentItem(1, false);
        waitFor(() -> "IMG_second.png".equals(title(activity)));
        shadowOf(activity).clickMenuItem(IdResources.galleryMenuDelete);
        // Deleting asks first, and the file is removed only after the positive button is clicked.
        Button delete = dialog().getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Delete", delete.getText().toString());
        delete.performClick();
        waitFor(() -> !second.exists() && "Image deleted".equals(latestToast()));

        // a web address: no delete or edit, and copy puts it on the clipboard
        pager.setCurrentItem(2, false);
        waitFor(() -> "picture.png".equals(title(activity)));
        Menu menu = toolbarMenu(activity);
        // A web page hides delete and edit. Share copies the address to the clipboard instead of
        // opening a chooser.
        assertFalse(menu.findItem(IdResources.galleryMenuDelete).isVisible());
        assertFalse(menu.findItem(IdResources.galleryMenuEdit).isVisible());
        shadowOf(activity).clickMenuItem(IdResources.galleryMenuShare);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(web, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // edit crops the first image in place
        pager.setCurrentItem(0, false);
        waitFor(() -> toolbarMenu(activity).findItem(IdResources.galleryMenuEdit).isVisible());
        shadowOf(activity).clickMenuItem(IdResources.galleryMenuEdit);
        waitFor(() -> activity.findViewById(R.id.crop_image_view) != null);
        CropImageView cropView = activity.findViewById(R.id.crop_image_view);
        waitFor(() -> cropView.getWholeImageRect() != null);
        // The rectangle from (20,10) to (120,90) is 100 by 80 pixels, which is the size the saved
        // file must have afterwards.
        cropView.setCropRect(new Rect(20, 10, 120, 90));
        shadowOf(activity).clickMenuItem(R.id.crop_save);
        waitFor(() -> "Image cropped".equals(latestToast()));
        BufferedImage cropped = ImageIO.read(first);
        assertEquals(100, cropped.getWidth());
        assertEquals(80, cropped.getHeight());
        // After the crop is saved, the screen returns to the gallery pager.
        waitFor(() -> activity.findViewById(IdResources.galleryPager) != null);
        assertNotNull(fragment(activity, "gallery-fragment"));
    }

    // A page rebound to the first image before the second image's load ends keeps the first image.
    @Test
    public void aReboundPageKeepsItsNewImage() throws Exception {
        MainActivity activity = launch().get();
        File folder = new File(activity.getFilesDir(), "Media/gallery.db");
        // The images are 200 by 120 and 3000 by 2000 pixels, so the large one takes noticeably
        // longer to decode.
        String small = Uri.fromFile(writeImage(new File(folder, "IMG_small.png"), 200, 120)).toString();
        File large = writeImage(new File(folder, "IMG_large.png"), 3000, 2000);
        activity.getComponent().createNavigator().openGallery(0, Arrays.asList(small, Uri.fromFile(large).toString()));
        waitFor(() -> activity.findViewById(IdResources.galleryPager) != null);
        ViewPager2 pager = activity.findViewById(IdResources.galleryPager);
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        waitFor(() -> pages.getChildCount() > 0
                && ((PhotoView) pages.getChildAt(0).findViewById(IdResources.galleryPhoto)).getDrawable() != null);
        GalleryAdapter.ImageViewHolder holder = (GalleryAdapter.ImageViewHolder) pages.findViewHolderForAdapterPosition(0);
        PhotoView photo = holder.itemView.findViewById(IdResources.galleryPhoto);

        ((GalleryAdapter) pager.getAdapter()).onBindViewHolder(holder, 1);
        ((GalleryAdapter) pager.getAdapter()).onBindViewHolder(holder, 0);
        MemoryCache cache = ImageLoaderProvider.getInstance(activity).getImageLoader().getMemoryCache();
        // A memory-cache key that starts with the large file's path and ":" shows that the large
        // load has finished.
        waitFor(() -> cache.getKeys().stream().anyMatch(key -> key.getKey().startsWith(large.getPath() + ":")));
        // A further 500 ms lets a late large result reach the view, if it were going to.
        long settled = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > settled);
        // A width of 200 means the PhotoView still shows the small image.
        assertEquals(200, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
    }
}
