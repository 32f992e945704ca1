/*
 * Abstract rectangle that callers read only through four getters for position and size, so any
 * source of those values can stand behind it. The nested FixedRect implements it by keeping the
 * four values in public fields that its getters return directly. Assigning one of those fields
 * therefore changes what the next getter call reports.
 */
package app.geometry;

public abstract class FloatRect {
    public FloatRect() {
    }

    public abstract float getHeight();

    public abstract float getWidth();

    public abstract float getX();

    public abstract float getY();

    public static class FixedRect extends FloatRect {
        public float height;
        public float width;
        public float x;
        public float y;

        public FixedRect(float x, float y, float width, float height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        @Override
        public float getHeight() {
            return this.height;
        }

        @Override
        public float getWidth() {
            return this.width;
        }

        @Override
        public float getX() {
            return this.x;
        }

        @Override
        public float getY() {
            return this.y;
        }

        @Override
        public String toString() {
            return "Float{x=" + this.x + ", y=" + this.y + ", w=" + this.width + ", h=" + this.height + '}';
        }
    }
}
