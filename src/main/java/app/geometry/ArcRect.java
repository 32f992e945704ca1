/*
 * Holds a rounded rectangle as six public floats: the top-left position, the width and height, and
 * an arc width and arc height. Every field can be changed freely after construction, and toString
 * prints all six.
 */
package app.geometry;

public class ArcRect {
    public float arcHeight;
    public float arcWidth;
    public float height;
    public float width;
    public float x;
    public float y;

    public ArcRect(float ax, float ay, float aw, float ah, float aaw, float aah) {
        this.x = ax;
        this.y = ay;
        this.width = aw;
        this.height = ah;
        this.arcWidth = aaw;
        this.arcHeight = aah;
    }

    @Override
    public String toString() {
        return "Float{" +
                "x=" + x +
                ", y=" + y +
                ", width=" + width +
                ", height=" + height +
                ", arcwidth=" + arcWidth +
                ", archeight=" + arcHeight +
                '}';
    }
}
