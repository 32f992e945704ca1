package app.geometry;

import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A wrapper for {@link Canvas} class.
 * <p>It records the scale factors and translation values
 * applied through it.</p>
 */
public class CanvasTransform implements Cloneable {
    /**
     * The parent instance.
     */
    private final CanvasTransform parent;
    /**
     * The canvas instance.
     */
    private final Canvas canvas;
    /**
     * Holds the save count returned by {@link Canvas#save()},
     * it is used to link this instance with its own Canvas's state.
     */
    private int saveCount = -1;
    /**
     * The current horizontal scaling factor.
     */
    private double scaleX = 1.0;
    /**
     * The current vertical scaling factor.
     */
    private double scaleY = 1.0;
    /**
     * The horizontal translation last set on this instance.
     * When this instance has been created each scaling factor and translation element is default (1.0, 1.0, 0, 0).
     */
    private float translateX;
    /**
     * The vertical translation last set on this instance.
     */
    private float translateY;

    /**
     * saveCount stays -1 for a root, so restore never touches the canvas for it.
     */
    private CanvasTransform(@Nullable final CanvasTransform parent,
                            @NonNull final Canvas canvas) {
        this.parent = parent;
        this.canvas = canvas;
    }

    /**
     * Wraps a Canvas object into a CanvasTransform instance.
     *
     * @param canvas The Canvas instance.
     * @return The wrapped CanvasTransform instance.
     */
    public static CanvasTransform wrap(final Canvas canvas) {
        return new CanvasTransform(null, canvas);
    }

    /**
     * Works like save(). It copies scale and translation, then saves the canvas, so restoring the
     * copy returns this instance.
     */
    @Override
    public CanvasTransform clone() {
        CanvasTransform instance = new CanvasTransform(this, canvas);
        instance.setScale(this.scaleX, this.scaleY);
        instance.setTranslation(this.translateX, this.translateY);
        instance.saveCount = this.canvas.save();
        return instance;
    }

    /**
     * Returns the Canvas associated with this object.
     * Raw canvas transform calls (i.e. translate/scale) on it are not tracked by this instance.
     *
     * @return The canvas.
     */
    public Canvas getCanvas() {
        return this.canvas;
    }

    /**
     * Gets the horizontal scaling factor of the transform matrix.
     *
     * @return The scale X factor.
     */
    public double getScaleX() {
        return scaleX;
    }

    /**
     * Gets the vertical scaling factor of the transform matrix.
     *
     * @return The scale Y factor.
     */
    public double getScaleY() {
        return scaleY;
    }

    /**
     * Restores the Canvas's state to the corresponding state of this instance,
     * then returns its parent instance. If this instance is a root instance
     * you will get an IllegalStateException.
     *
     * @return The parent canvas's transform instance.
     */
    public CanvasTransform restore() {
        // Resetting to -1 makes a second restore leave the canvas alone. restoreToCount also
        // discards any saves made after this one.
        if (saveCount != -1) {
            this.canvas.restoreToCount(saveCount);
            this.saveCount = -1;
        }
        if (parent == null) {
            throw new IllegalStateException("Cannot restore root transform instance");
        }
        return parent;
    }

    /**
     * Saves the Canvas current state and then returns a new canvas transformation instance
     * referenced to the current canvas state.
     *
     * @return The canvas's transform instance.
     */
    public CanvasTransform save() {
        // The copied values are only recorded; the canvas matrix itself does not change here.
        CanvasTransform instance = new CanvasTransform(this, this.canvas);
        instance.setScale(this.scaleX, this.scaleY);
        instance.setTranslation(this.translateX, this.translateY);
        instance.saveCount = this.canvas.save();
        return instance;
    }

    /**
     * Adds scaling to the current transformation matrix.
     *
     * @param sx The horizontal scaling factor.
     * @param sy The vertical scaling factor.
     */
    public void scale(final double sx, final double sy) {
        // The stored factors are multiplied, as the canvas is. After scale(2, 2) twice, scaleX is 4.
        setScale(this.scaleX * sx, this.scaleY * sy);
        this.canvas.scale((float) sx, (float) sy);
    }

    /**
     * Sets the horizontal scaling (sx), vertical scaling (sy).
     * Scaling is in the context of the coordinate transformation.
     *
     * @param sx The horizontal scaling factor.
     * @param sy The vertical scaling factor.
     */
    public void setScale(final double sx, final double sy) {
        this.scaleX = sx;
        this.scaleY = sy;
    }

    /**
     * Records the values only; the canvas is not moved.
     */
    public void setTranslation(final float translateX, final float translateY) {
        this.translateX = translateX;
        this.translateY = translateY;
    }

    /**
     * Adds the translation transformation to the current matrix by moving the canvas and its origin x horizontally and y vertically on the grid.
     *
     * @param dx The distance to move in the x direction.
     * @param dy The distance to move in the y direction.
     */
    public void translate(final float dx, final float dy) {
        // The recorded translation adds up, as the canvas origin does. After translate(10, 0)
        // twice, translateX is 20.
        this.canvas.translate(dx, dy);
        setTranslation(this.translateX + dx, this.translateY + dy);
    }
}
