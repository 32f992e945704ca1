package app.text.edit;

import b6.c_2;

/**
 * Editable that exposes the text it edits.
 */
public interface Editable2<S extends Editable2<S>> extends Editable<S> {
    /**
     * Returns the text this edit works on.
     */
    c_2 getText();
}
