/*
 * Appendable builder typed by itself, so each append-style method returns T for chaining; it also
 * reports its length and whether it is empty.
 */
package app.text.edit;

public interface TextBuilder<T extends TextBuilder<T, S>, S extends CharSequence> extends Appendable {
    T add(CharSequence text);

    T appendSequence(CharSequence s);

    T append(CharSequence s, int startIndex, int endIndex);

    T addAll(Iterable<? extends CharSequence> chars);

    boolean isEmpty();

    int length();
}
