package drawing;

import app.geometry.ArcRect;
import app.geometry.CanvasTransform;
import app.geometry.DoubleRect;
import app.geometry.FloatRect;

/**
 * Drawing surface contract covering strokes and fills of shapes, text, transform stacking and
 * paint state. CanvasPainter implements it over an Android Canvas.
 */
public interface GraphicsContext extends Graphics {

    void strokeRect(FloatRect.FixedRect rect);

    void strokeRoundRect(ArcRect rrect);

    void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle);

    void strokeLine(DoubleRect line);

    /**
     * CanvasPainter reads the angle in radians.
     */
    void rotate(double angle);

    TextFont getFont();

    void rotateAbout(double angle, double x, double y);

    GraphicsAttributes getHints();

    void setHints(GraphicsAttributes hints);

    void drawText(char[] data, int offset, int length, int x, int y);

    /**
     * Returns a save point that setTransform can later restore.
     */
    CanvasTransform pushTransform();

    /**
     * CanvasPainter requires the transform to come from the same canvas.
     */
    void setTransform(CanvasTransform t);

    void translate(double x, double y);

    void strokeArc(int x, int y, int width, int height, int startAngle, int arcAngle);

    void setAttribute(GraphicsAttributes.Attribute key, Object value);

    void fillRect(FloatRect.FixedRect rect);

    void setFont(TextFont font);

    void setStroke(Stroke s);

    Stroke getStroke();

    void setColor(ArgbColor c);

    /**
     * CanvasPainter creates a value lazily when none was set.
     */
    ArgbColor getColor();

    void scale(double x, double y);

}
