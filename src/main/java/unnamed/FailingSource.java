/*
 * Completable source that gives the observer a fresh disposable, then reports the error raised by
 * throwing a null reference, a NullPointerException.
 */
package unnamed;

import io.reactivex.internal.functions.Functions;

public final class FailingSource extends AbstractSubscribeSource {

  @Override
  public final void subscribeActual(CompletableObserver s) {
    // Handed to the observer first, so the observer can dispose before the error is signalled.
    Disposable empty = io.reactivex.disposables.a.b(Functions.a);
    s.onSubscribe(empty);

    Throwable error;
    try {
      throw null;
    } catch (Throwable ex) {
      RxErrorHandler.throwIfFatal(ex);
      error = ex;
    }

    // If the observer disposed during onSubscribe, the error is not delivered.
    if (!empty.isDisposed()) {
      s.onError(error);
    }
  }
}
