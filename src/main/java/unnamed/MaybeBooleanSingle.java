/*
 * The outer single's subscription body is not expressed here; the logic shown is in
 * ConsumerObserver, which holds its single upstream Disposable. ConsumerObserver gets that
 * Disposable through onSubscribe, releases it on dispose, and swaps it for the DISPOSED marker on
 * every terminal signal. Its upstream field is null until onSubscribe has run, so dispose and
 * isDisposed need onSubscribe to come first.
 */
package unnamed;

import io.reactivex.internal.disposables.DisposableHelper;

/**
 * Single that emits a Boolean for a source observed through a {@link ConsumerObserver}.
 */
public final class MaybeBooleanSingle<T> extends AbstractSubscriber<Boolean> implements FusedSource<T> {
  @Override
  public final void subscribeActual(SingleObserver observer) {
    throw null;
  }

  /**
   * Clears the upstream reference on every terminal signal.
   */
  public static final class ConsumerObserver implements Observer2<Object>, Disposable {
    @Override
    public final void onSubscribe(Disposable d) {
      // DisposableHelper.validate accepts only the first subscription; if upstream is already set,
      // it disposes the new Disposable and reports the error.
      if (DisposableHelper.validate(this.upstream, d)) {
        this.upstream = d;
        throw null;
      }
    }

    @Override
    public final void onError(Throwable e) {
      // Once upstream is swapped for DISPOSED, isDisposed reports true and a later dispose call
      // has no further effect on the real upstream.
      this.upstream = DisposableHelper.DISPOSED;
      throw null;
    }

    @Override
    public final void onSuccess(Object t) {
      this.upstream = DisposableHelper.DISPOSED;
      throw null;
    }

    @Override
    public final void onComplete() {
      this.upstream = DisposableHelper.DISPOSED;
      throw null;
    }

    @Override
    public final void dispose() {
      // Disposes the real upstream before replacing it with the marker, so the reference to it is
      // dropped.
      this.upstream.dispose();
      this.upstream = DisposableHelper.DISPOSED;
    }

    @Override
    public final boolean isDisposed() {
      return this.upstream.isDisposed();
    }

    public Disposable upstream;
  }
}
