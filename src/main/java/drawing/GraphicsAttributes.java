package drawing;

/**
 * Holds a base attribute key type and three key constants, all null.
 */
public class GraphicsAttributes {

    public abstract static class Attribute { }

    public static final Object KEY_FONT   = null;
    public static final Object KEY_FILL   = null;
    public static final Object KEY_STROKE = null;

}
