package text;

/**
 * Builds a constraint from a segment and its token. Because Constraint.none() is null, a null
 * result means no constraint.
 */
public interface LayoutFactory {

    /**
     * Creates a layout constraint for the provided segment.
     */
    Constraint build(Segment segment, Token backingRenderable);

}
