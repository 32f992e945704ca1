package text;

import layout.SizeSpecImpl;

/**
 * Size limits built through static factories that return SizeSpecImpl instances.
 */
public class SizeSpec {

    protected SizeSpec() { }

    public static SizeSpec atMost(int size) {
        // atMost puts size in the second position and atLeast in the first, with -1 in the other
        // position.
        return new SizeSpecImpl(-1, size, false);
    }

    public static SizeSpec atLeast(int size) {
        return new SizeSpecImpl(size, -1, false);
    }

    public static SizeSpec unbounded() {
        return new SizeSpecImpl(-1, -1, true);
    }

    public static SizeSpec unspecified() {
        // Returns null rather than an instance.
        return null;
    }
}
