/*
 * Copies an array into an unmodifiable set, throwing NullPointerException for a null element and
 * IllegalArgumentException when an element repeats.
 */
package markdown.spans;

import java.util.Objects;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class ImmutableSets {

  public static Set of(Object[] elements) {
    Set target = new HashSet(elements.length);
    for (Object element : elements) {
      Objects.requireNonNull(element);
      if(!target.add(element)) throw new IllegalArgumentException("duplicate element: " + element);
    }
    return Collections.unmodifiableSet(target);
  }
}
