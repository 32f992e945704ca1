/*
 * Abstract layout constraint with static factories; width, height and copy are left to subclasses.
 */
package text;

import layout.ConstraintImpl;

public abstract class Constraint {

    public static Constraint none() {
        // Returns null, so callers must handle a null constraint.
        return null;
    }

    public static Constraint of(Renderable ...renderables) {
        // Every given renderable is passed to ConstraintImpl.
        return new ConstraintImpl(renderables);
    }

    protected Constraint() { }

    public abstract Constraint withWidth(int width);

    public abstract Constraint withHeight(int height);

    public abstract Constraint copy();
}
