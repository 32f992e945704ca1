/*
 * Integer view identifiers for use where the app needs a view id.
 */
package resources;

public final class IdResources {
    /**
     * Fields are public and non-final, so any code can reassign them at run time.
     */
    public static int appBar = 2131361796;
    public static int bottomBar = 2131361797;
    public static int buttonAdd = 2131361799;
    public static int cardView = 2131361963;
    public static int checkBox = 2131361964;
    public static int dialogTitle = 2131362080;
    public static int editText = 2131362081;
    public static int fabButton = 2131362082;
    public static int frameContainer = 2131362083;
    public static int galleryMenuDelete = 2131362220;
    public static int galleryMenuEdit = 2131362221;
    public static int galleryMenuShare = 2131362222;
    public static int galleryPhoto = 2131362324;
    public static int galleryPager = 2131362503;
}
