/*
 * Copies an array into a new list wrapped as unmodifiable. A null element throws
 * NullPointerException, and the unchecked cast means element types are not verified here.
 */
package app.media;

import java.util.Objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ImmutableLists {
    public static <E> List<E> toUnmodifiableList(Object[] values) {
        List<E> list = new ArrayList<E>(values.length);
        for (Object value : values) {
            E element = (E) Objects.requireNonNull(value);
            list.add(element);
        }
        return Collections.<E>unmodifiableList(list);
    }
}
