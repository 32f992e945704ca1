package text;

/**
 * Read-only view of a span with start, end, label and depth.
 */
public interface Segment {

    boolean isEmpty();

    int getStart();

    int getEnd();

    CharSequence getLabel();

    int getDepth();

    Renderable getRenderable();

    int getIndex();
}
