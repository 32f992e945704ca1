/*
 * Implements GraphicsContext on top of an Android Canvas by steering one shared anti-aliased
 * Paint. attach must run before any drawing or transform call, because it sets both the canvas and
 * the CanvasTransform that wraps it. Each draw call sets the paint style itself, since fill and
 * stroke share the same Paint, while setColor, setStroke and setFont change state that later calls
 * inherit. Angles for rotation arrive in radians and are converted to degrees for Canvas.
 */
package drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import app.geometry.ArcRect;
import app.geometry.CanvasTransform;
import app.geometry.DoubleRect;
import app.geometry.FloatRect;

public class CanvasPainter implements GraphicsContext {

    private Canvas canvas;
    /**
     * Current save point; pushTransform and setTransform replace it, and translate and scale act
     * through it.
     */
    private CanvasTransform transform;

    private Stroke stroke;
    private TextFont font;
    private ArgbColor color;

    /**
     * Scratch rectangle reused by strokeRoundRect, fillArc and strokeArc; each call overwrites it
     * before drawing.
     */
    private final RectF rect;
    /**
     * Holds the stroke width, color, typeface and text size set through this painter, and each
     * draw call reuses it.
     */
    private final Paint paint;

    public CanvasPainter() {
        this.rect   = new RectF();
        this.paint  = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setStrokeJoin(Paint.Join.MITER);
    }

    @Override public void strokeRect(FloatRect.FixedRect rect) {
        paint.setStyle(Paint.Style.STROKE);

        // Canvas takes right and bottom edges, so they are computed from origin plus size.
        canvas.drawRect(rect.x, rect.y, rect.x + rect.width, rect.y + rect.height, paint);
    }

    @Override public void strokeRoundRect(ArcRect rrect) {
        paint.setStyle(Paint.Style.STROKE);

        this.rect.set(
                rrect.x,
                rrect.y,
                rrect.x + rrect.width,
                rrect.y + rrect.height);

        canvas.drawRoundRect(rect, rrect.arcWidth, rrect.arcHeight, paint);
    }

    @Override public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        paint.setStyle(Paint.Style.FILL);

        rect.set(x, y, x + width, y + height);
        // Passes useCenter false, the same as strokeArc; only the paint style differs between the
        // two.
        canvas.drawArc(rect, startAngle, arcAngle, false, paint);
    }

    @Override public void strokeLine(DoubleRect line) {
        paint.setStyle(Paint.Style.STROKE);

        canvas.drawLine(
                (float) line.x1,
                (float) line.y1,
                (float) line.x2,
                (float) line.y2,
                paint
        );
    }

    @Override public void rotate(double angle) {
        // The caller's angle is treated as radians: an angle of π/2 becomes a 90-degree canvas
        // rotation about the current origin.
        canvas.rotate((float) Math.toDegrees(angle));
    }

    @Override public TextFont getFont() {
        return font;
    }

    @Override public void rotateAbout(double angle, double x, double y) {
        canvas.rotate((float) Math.toDegrees(angle), (float) x, (float) y);
    }

    @Override public GraphicsAttributes getHints() {
        return null;
    }

    @Override public void setHints(GraphicsAttributes hints) {
        // Nothing to do.
    }

    @Override public void drawText(char[] data, int offset, int length, int x, int y) {
        // With no font set, the typeface and text size already on the paint are kept.
        if (font != null) {
            paint.setTypeface(font.getTypeface());
            paint.setTextSize(font.getSize());
        }

        canvas.drawText(data, offset, length, x, y, paint);
    }

    @Override public CanvasTransform pushTransform() {
        // Saves the current state and makes the new save point current; the returned value can
        // later be passed to setTransform.
        transform = transform.save();

        return transform;
    }

    @Override public void setTransform(CanvasTransform t) {
        // Rejects transforms that belong to another canvas, for example one taken before attach
        // was called with a different canvas.
        if (canvas != t.getCanvas()) {
            throw new IllegalStateException("Supplied transform has different Canvas attached");
        }

        transform = t.restore();
    }

    @Override public void translate(double x, double y) {
        transform.translate((float) x, (float) y);
    }

    @Override public void strokeArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        paint.setStyle(Paint.Style.STROKE);

        rect.set(x, y, x + width, y + height);
        canvas.drawArc(rect, startAngle, arcAngle, false, paint);
    }

    @Override public void setAttribute(GraphicsAttributes.Attribute key, Object value) {
        // Nothing to do.
    }

    @Override public void fillRect(FloatRect.FixedRect rect) {
        paint.setStyle(Paint.Style.FILL);

        canvas.drawRect(
                rect.x,
                rect.y,
                rect.x + rect.width,
                rect.y + rect.height,
                paint);
    }

    @Override public void setFont(TextFont font) {
        this.font = font;
    }

    @Override public void setStroke(Stroke s) {
        this.stroke = s;
        // Only the width reaches the paint; cap and join keep the BUTT and MITER values set in the
        // constructor.
        this.paint.setStrokeWidth(s.getWidth());
    }

    @Override public Stroke getStroke() {
        if (stroke == null) {
            // Built lazily from the paint's width and miter limit when no stroke was set; cap and
            // join are given as 0.
            stroke = new StrokeStyle(paint.getStrokeWidth(), 0, 0, paint.getStrokeMiter());
        }

        return stroke;
    }

    @Override public void setColor(ArgbColor c) {
        this.color = c;
        // Keeps the wrapper so that getColor returns the same instance that was set.
        this.paint.setColor(c.getArgb());
    }

    @Override public ArgbColor getColor() {
        if (color == null) {
            // Wraps the paint's current color on first request when setColor was never called.
            color = new ArgbColor(paint.getColor());
        }

        return color;
    }

    @Override public void scale(double x, double y) {
        transform.scale(x, y);
    }

    public void attach(Canvas cvs) {
        this.canvas = cvs;
        // Rebinds both canvas and transform, dropping any earlier save point.
        this.transform = CanvasTransform.wrap(cvs);
    }

}
