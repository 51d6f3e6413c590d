/*
 * Keeps the upstream subscription in an atomic reference that RxJava's DisposableHelper sets at
 * most once. Disposing through that helper works from any thread.
 */
package unnamed;

import io.reactivex.internal.disposables.DisposableHelper;
import java.util.concurrent.atomic.AtomicReference;

public abstract class AbstractDisposable implements CompletableObserver, Disposable {

   private final AtomicReference<io.reactivex.disposables.Disposable> upstream = new AtomicReference<>();

   @Override
   public final void dispose() {
      DisposableHelper.dispose(upstream);
   }

   @Override
   public final boolean isDisposed() {
      throw null;
   }

   @Override
   public final void onSubscribe(Disposable disposable) {
      DisposableHelper.setOnce(upstream, disposable);
   }
}
