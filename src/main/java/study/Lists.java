/*
 * One-element list shortcut delegating to ImmutableLists.toUnmodifiableList with a single-item
 * array.
 */
package study;

import app.media.ImmutableLists;

import java.util.List;

public final class Lists {

  public static List of(Object e1) {
    return ImmutableLists.toUnmodifiableList(new Object[]{e1});
  }
}
