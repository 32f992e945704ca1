package text;

/**
 * Pairs a piece of text with its renderable.
 */
public interface Token {

    CharSequence getText();

    Renderable getRenderable();

}
