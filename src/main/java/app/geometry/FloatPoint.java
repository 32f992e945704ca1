/*
 * Mutable pair of float coordinates, set by the constructor and freely changed afterwards.
 */
package app.geometry;

public class FloatPoint {
    public float x;
    public float y;

    public FloatPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
