package unnamed;

import io.reactivex.disposables.Disposables;
import io.reactivex.internal.functions.Functions;
import io.reactivex.Observable;

public final class EmptyObservable<T> extends Observable<T> {

   @Override
   public final void subscribeActual(Observer2 observer) {
      final Disposable disposable = Disposables.b(Functions.a);
      observer.onSubscribe(disposable);
      if (!disposable.isDisposed()) {
         throw null;
      }
   }
}
