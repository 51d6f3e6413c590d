/*
 * Generic AbstractSubscriber that overrides only subscribeActual for a SingleObserver.
 */
package unnamed;

public final class DeferredSingle<T> extends AbstractSubscriber<T> {

  @Override
  public final void subscribeActual(SingleObserver observer) {
    throw null;
  }
}
