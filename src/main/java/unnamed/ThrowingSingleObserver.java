/*
 * SingleResultObserver whose every callback, from subscription to success or error, ends by
 * throwing instead of returning.
 */
package unnamed;

class ThrowingSingleObserver implements SingleResultObserver<Object> {

  @Override
  public final void onSubscribe(io.reactivex.disposables.Disposable mockDisposable) {
    throw null;
  }

  @Override
  public final void onSuccess(Object t) {
    throw null;
  }

  @Override
  public final void onError(Throwable t) {
    throw null;
  }
}
