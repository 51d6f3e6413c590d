/*
 * All instances are equal to one another and share hash code 0, so any two of them act as the same
 * key.
 */
package unnamed;

/** Stands for {@code null}; its label is the text {@code "null"}. */
public final class NullSentinel extends LabelBase {
  @Override
  public final String describe() {
    return "null";
  }

  @Override
  public final boolean equals(Object object) {
    return object instanceof NullSentinel;
  }

  @Override
  public final int hashCode() {
    return 0;
  }
}
