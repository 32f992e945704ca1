/*
 * Holds the Delegate given at construction and exposes nothing else.
 */
package app.wrapper;

import core.Delegate;

public class Wrapper {

  private final Delegate delegate;

  public Wrapper(Delegate delegate) {
    this.delegate = delegate;
  }
}
