package drawing;

/**
 * Supplies an ArgbColor on request.
 */
public interface ColorSource {

    ArgbColor getColor();

}
