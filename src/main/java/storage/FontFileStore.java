/*
 * Points a FontFileLoader at a named folder inside the app's files dir. Callers add their
 * listeners to the public loader and call refresh to have the folder listed again.
 */
package storage;

import android.content.Context;

import java.io.File;

/**
 * The font files in a folder of the app's files dir.
 */
public class FontFileStore {
    public final FontFileLoader loader;

    public FontFileStore(Context context, String folder) {
        this.loader = new FontFileLoader(new File(context.getFilesDir(), folder));
    }

    /**
     * Lists the folder again for the loader's listeners.
     */
    public void refresh() {
        loader.reload(true);
    }
}
