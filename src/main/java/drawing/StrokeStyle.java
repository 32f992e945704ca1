package drawing;

/**
 * Stroke whose state is a width and a miter limit; the cap and join arguments are accepted but not
 * stored.
 */
public class StrokeStyle implements Stroke {

    private final float width;
    private final float miterLimit;

    public StrokeStyle(float width, int cap, int join) {
        // Uses a miter limit of 10 when none is given.
        this(width, cap, join, 10.f);
    }

    /**
     * CanvasPainter passes the paint's own miter limit here when it builds a default stroke.
     */
    public StrokeStyle(float width, int cap, int join, float miterLimit) {
        this.width = width;
        this.miterLimit = miterLimit;
    }

    @Override public float getWidth() {
        return width;
    }

    @Override public String toString() {
        return "BasicStroke{" +
                "width=" + width +
                ", miterLimit=" + miterLimit +
                '}';
    }

}
