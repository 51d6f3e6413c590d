package unnamed;

import io.reactivex.internal.disposables.DisposableHelper;

public abstract class AbstractDisposable implements CompletableObserver, Disposable {

   @Override
   public final void dispose() {
      DisposableHelper.dispose(null);
   }

   @Override
   public final boolean isDisposed() {
      throw null;
   }

   @Override
   public final void onSubscribe(Disposable disposable) {
      DisposableHelper.setOnce(null, disposable);
   }
}
