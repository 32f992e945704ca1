/*
 * Gives every caller the same provider, made lazily from the application context, and reaches
 * Coil's image loader through it. invalidate clears that loader's memory cache, so every image is
 * read from disk again on its next load.
 */
package imaging;

import android.content.Context;

import coil.Coil;
import coil.ImageLoader;
import coil.memory.MemoryCache;

/**
 * Hands out the app's one Coil image loader, so that all screens share its memory cache.
 */
public class ImageLoaderProvider {
    private static ImageLoaderProvider instance;
    private final Context context;

    private ImageLoaderProvider(Context context) {
        this.context = context;
    }

    /**
     * Synchronized, so two threads asking at once still end up with one instance; the application
     * context is kept so that no activity is held past its life.
     */
    public static synchronized ImageLoaderProvider getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoaderProvider(context.getApplicationContext());
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        return Coil.imageLoader(context);
    }

    /**
     * Drops the images held in memory, so that a changed or deleted file is read again.
     */
    public static void invalidate(Context context) {
        MemoryCache memoryCache = getInstance(context).getImageLoader().getMemoryCache();
        // The loader may have no memory cache, in which case there is nothing to clear; when there
        // is one, every entry goes, not only the changed file.
        if (memoryCache != null) {
            memoryCache.clear();
        }
    }
}
