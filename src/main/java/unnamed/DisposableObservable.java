/*
 * An observable whose subscribeActual throws NullPointerException for every observer. It has a
 * nested observer that holds its upstream disposable and swaps in the DISPOSED marker on dispose
 * and on terminal signals.
 */
package unnamed;

import io.reactivex.internal.disposables.DisposableHelper;

public final class DisposableObservable<T> extends AbstractSubscriber<T> implements HasUpstreamSource<T> {
   @Override
   public final void subscribeActual(RxObserver observer) {
      throw new NullPointerException();
   }

   public static final class DisposableObserver<T> implements Observer2<T>, Disposable {
      /**
       * Set in onSubscribe. dispose and isDisposed dereference it, so they need a subscription
       * first.
       */
      public Disposable upstream;

      @Override
      public final void dispose() {
         this.upstream.dispose();
         // Replaced after disposing, so later isDisposed calls ask the DISPOSED marker and not the
         // old upstream.
         this.upstream = DisposableHelper.DISPOSED;
      }

      @Override
      public final boolean isDisposed() {
         return this.upstream.isDisposed();
      }

      @Override
      public final void onComplete() {
         this.upstream = DisposableHelper.DISPOSED;
         throw null;
      }

      @Override
      public final void onError(Throwable e) {
         this.upstream = DisposableHelper.DISPOSED;
         throw null;
      }

      @Override
      public final void onSubscribe(Disposable d) {
         // validate accepts d only while upstream is still unset. A second subscription is
         // disposed and reported, and upstream is left unchanged.
         if (DisposableHelper.validate(this.upstream, d)) {
            this.upstream = d;
            throw null;
         }
      }

      @Override
      public final void onSuccess(Object value) {
         this.upstream = DisposableHelper.DISPOSED;
         throw null;
      }
   }
}
