/*
 * A single built on an observable source. subscribeActual routes any Throwable raised while
 * subscribing to the observer through EmptyDisposable.error, which signals onSubscribe and then
 * onError. InnerObserver uses its done flag so that at most one terminal signal goes downstream.
 * After that, later items are ignored and a later error goes to RxErrors.report.
 */
package unnamed;

import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.disposables.EmptyDisposable;

public final class SingleFromObservable<T,U> extends AbstractSubscriber<U> implements ObservableTransformer<U> {
  @Override
  public void subscribeActual(SingleObserver t) {
    try {
      throw null;
    } catch (Throwable e) {
      EmptyDisposable.error(e, t);
    }
  }

  public static final class InnerObserver<T, U> implements ResultObserver3<T>, Disposable {

    public boolean done;
    public Disposable upstream;

    @Override
    public void onSubscribe(Disposable p) {
      // Only the first Disposable is accepted; DisposableHelper.validate rejects a second one.
      if (DisposableHelper.validate(upstream, p)) {
        upstream = p;
        throw null;
      }
    }

    @Override
    public void onNext(T t) {
      if (done) {
        return;
      }
      try {
        throw null;
      } catch (Throwable e) {
        // On a failure in onNext, the upstream is disposed before the error is signalled, so no
        // more items arrive after the terminal event.
        upstream.dispose();
        onError(e);
      }
    }

    @Override
    public void onError(Throwable t) {
      if (done) {
        // A duplicate error cannot reach the downstream, so it is reported globally rather than
        // lost.
        RxErrors.report(t);
        return;
      }
      // done is set before the terminal signal goes out, so a re-entrant signal sees it and
      // returns.
      done = true;
      throw null;
    }

    @Override
    public void onComplete() {
      if (done) {
        return;
      }
      done = true;
      throw null;
    }

    @Override
    public void dispose() {
      upstream.dispose();
    }

    @Override
    public boolean isDisposed() {
      return upstream.isDisposed();
    }
  }
}
