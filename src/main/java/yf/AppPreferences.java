/*
 * Gives code that holds a Context access to the app-wide Coil image loader. Each of() call makes a
 * fresh wrapper, and getImageLoader asks ImageLoaderProvider for the loader on every call rather
 * than keeping it.
 */
package yf;

import android.content.Context;

import coil.ImageLoader;

import imaging.ImageLoaderProvider;

/**
 * The image settings the markdown renderer loads pictures with.
 */
public class AppPreferences {

    private final Context context;

    private AppPreferences(Context context) {
        this.context = context;
    }

    public static AppPreferences of(Context context) {
        return new AppPreferences(context);
    }

    /**
     * The app's shared Coil loader.
     */
    public ImageLoader getImageLoader() {
        return ImageLoaderProvider.getInstance(context).getImageLoader();
    }
}
