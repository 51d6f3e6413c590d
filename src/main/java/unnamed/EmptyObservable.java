/*
 * Emits no items. Each subscriber receives a disposable whose dispose action does nothing, and
 * then onComplete, unless the subscriber disposed that handle during onSubscribe.
 */
package unnamed;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.internal.functions.Functions;
import io.reactivex.Observable;

public final class EmptyObservable<T> extends Observable<T> {

   @Override
   public final void subscribeActual(Observer observer) {
      final Disposable disposable = Disposables.fromRunnable(Functions.EMPTY_RUNNABLE);
      observer.onSubscribe(disposable);
      if (!disposable.isDisposed()) {
         observer.onComplete();
      }
   }
}
