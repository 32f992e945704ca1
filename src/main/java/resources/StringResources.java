/*
 * Integer string resource identifiers, some written as numbers and some taken from the app's
 * R.string.
 */
package resources;

public final class StringResources {
    public static int titleAbout = 2131951643;
    public static int titleGallery = 2131951697;
    public static int titleJournal = 2131951760;
    public static int galleryDeleteTitle = 2131951761;
    public static int galleryDeleteMessage = 2131951762;
    public static int titleSettings = 2131951764;
    public static int titleMedia = 2131951955;
    /**
     * These last three follow the generated R class instead of a fixed number.
     */
    public static int galleryFileName = org.eu.thedoc.shelper.zenleren.R.string.gallery_file_name;
    public static int galleryDelete = org.eu.thedoc.shelper.zenleren.R.string.gallery_delete;
    public static int galleryCancel = org.eu.thedoc.shelper.zenleren.R.string.gallery_cancel;
}
