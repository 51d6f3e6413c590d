/*
 * Completable source that hands each observer a disposable before running its body.
 */
package unnamed;

import io.reactivex.internal.functions.Functions;

public final class SafeCompletable extends AbstractSubscribeSource {

    @Override
    public final void subscribeActual(CompletableObserver observer) {
        Disposable d = io.reactivex.disposables.a.b(Functions.a);
        observer.onSubscribe(d);

        try {
            throw null;
        } catch (Throwable ex) {
            RxErrorHandler.handle(ex);
            if (!d.isDisposed()) {
                observer.onError(ex);
            }
        }
    }
}
