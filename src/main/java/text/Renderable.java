package text;

import app.events.UpdateListener;

import measure.Bounds;

/**
 * Contract for content that can be measured, updated, reset and extended with appended text.
 */
public interface Renderable {

    boolean isBreakable();

    Bounds getBounds();

    boolean accepts(Bounds b);

    SizeSpec resolve(Segment segment);

    void apply(UpdateListener l);

    void reset();

    boolean isDirty();

    void append(CharSequence text);

}
