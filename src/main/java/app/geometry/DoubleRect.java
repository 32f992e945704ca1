/*
 * Mutable rectangle given by two corner points in double precision. The empty constructor leaves
 * all four values at zero, and set overwrites them together without ordering or checking them.
 */
package app.geometry;

public class DoubleRect {
    public double x1;
    public double y1;
    public double x2;
    public double y2;

    public DoubleRect() {
    }

    public void set(double ax1, double ay1, double ax2, double ay2) {
        this.x1 = ax1;
        this.y1 = ay1;
        this.x2 = ax2;
        this.y2 = ay2;
    }

    @Override
    public String toString() {
        return "Float{" +
                "x1=" + x1 +
                ", y1=" + y1 +
                ", x2=" + x2 +
                ", y2=" + y2 +
                '}';
    }
}
