package resources;

/**
 * Integer ids for title strings. Each must match the app's resource table, or the wrong text is
 * shown.
 */
public final class StringResources {
    public static int titleAbout = 2131951643;
    public static int titleGallery = 2131951697;
    public static int titleJournal = 2131951760;
    public static int titleLicense = 2131951761;
    public static int titleQuestion = 2131951762;
    public static int titleSettings = 2131951764;
    public static int titleMedia = 2131951955;
    public static int title_gallery = titleGallery;
    public static int title_license = titleLicense;
    public static int title_question = titleQuestion;
    public static int title_street = org.eu.thedoc.shelper.zenleren.R.string.gallery_file_name;
    public static int title_submit = org.eu.thedoc.shelper.zenleren.R.string.gallery_delete;
    public static int title_log2 = org.eu.thedoc.shelper.zenleren.R.string.gallery_cancel;
}
