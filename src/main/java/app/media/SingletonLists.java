/*
 * Wraps one non-null value in an unmodifiable one-element list.
 */
package app.media;

import java.util.List;

final class SingletonLists {
  public static <E> List<E> of(Object value) {
    return ImmutableLists.toUnmodifiableList(new Object[] {value});
  }
}
