/*
 * Holds an observer that keeps the single value of its upstream and stops once a second value
 * arrives. Its done flag turns every later signal into a no-op.
 */
package unnamed;

import io.reactivex.internal.disposables.DisposableHelper;

public final class DeferredObservable<T> extends ValueSource<T> {

  @Override
  public final void subscribeActual(Observer2 observer) {
    throw null;
  }

  public static final class LastValueObserver<T> implements ResultObserver3<T>, DisposableResource {
    public DisposableResource upstream;
    public T value;
    public boolean done;

    @Override
    public final void onSubscribe(DisposableResource d) {
      if (DisposableHelper.validate(upstream, d)) {
        upstream = d;
        throw null;
      }
    }

    @Override
    public final void onNext(T t) {
      if (done) {
        return;
      }
      // A second item means the source has more than one value, so the observer is marked done and
      // upstream is cancelled to stop further items.
      if (value != null) {
        done = true;
        upstream.dispose();
        throw null;
      }
      value = t;
    }

    @Override
    public final void onError(Throwable t) {
      if (!done) {
        done = true;
        throw null;
      }
      // An error that arrives after termination can no longer reach the downstream, so it goes to
      // the global reporter instead of being lost.
      RxErrors.report(t);
    }

    @Override
    public final void onComplete() {
      if (!done) {
        done = true;
        // The stored value is cleared when the stream completes.
        value = null;
        throw null;
      }
    }

    @Override public final void dispose() {
      upstream.dispose();
    }

    @Override public final boolean isDisposed() {
      return upstream.isDisposed();
    }
  }
}
