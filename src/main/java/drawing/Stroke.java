package drawing;

/**
 * Minimal stroke contract. Only the width is exposed, so painters have nothing else to read.
 */
public interface Stroke {

    /**
     * @return the line width of this {@code Stroke}.
     */
    float getWidth();

}
