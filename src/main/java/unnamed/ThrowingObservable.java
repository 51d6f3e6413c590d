/*
 * Observable whose subscribeActual always throws a NullPointerException and never calls the
 * observer.
 */
package unnamed;

public final class ThrowingObservable<T> extends FlowableHolder<T> {

  @Override
  public final void subscribeActual(org.reactivestreams.Subscriber s) {
    throw null;
  }
}
