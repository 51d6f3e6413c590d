/*
 * Base for ValueQueue implementations whose offer always throws UnsupportedOperationException.
 */
package unnamed;

public abstract class NoOfferQueue<T> implements ValueQueue<T> {
  @Override
  public final boolean offer(Object value) {
    throw new UnsupportedOperationException("Should not be called");
  }
}
