package text;

import app.events.UpdateListener;

import measure.Bounds;

/**
 * Base renderable that does nothing: it is never breakable or dirty, rejects all bounds, and
 * ignores updates, resets and appended text. Subclasses supply getBounds and resolve.
 */
public abstract class NoOpRenderable implements Renderable {

    @Override public boolean isBreakable() {
        return false;
    }

    @Override public boolean accepts(Bounds b) {
        // Returns false for every bounds, whatever the value.
        return false;
    }

    @Override public void apply(UpdateListener l) {
        // Nothing to do.
    }

    @Override public void reset() {
        // Nothing to do.
    }

    @Override public boolean isDirty() {
        return false;
    }

    @Override public void append(CharSequence text) {
        // Nothing to do.
    }

}
