/*
 * Two-element set via ImmutableSets.of; null or equal elements throw.
 */
package markdown.spans;

import java.util.Set;

public final class SetFactory {
  public static Set of(Object e1, Object e2) {
    return ImmutableSets.of(new Object[]{e1, e2});
  }
}
