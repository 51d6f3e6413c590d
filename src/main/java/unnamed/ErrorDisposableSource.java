/*
 * On subscription, a caught throwable first goes to RxErrorHandler.throwIfFatal and is then handed
 * to the observer through EmptyDisposable.error, which signals onSubscribe and then onError.
 */
package unnamed;

import io.reactivex.internal.disposables.EmptyDisposable;

final class ErrorDisposableSource extends BaseCallableSource<Object> {
    @Override // unnamed.BaseCallableSource
    public final void subscribeActual(ResultObserver3 resultObserver3) {
        try {
            throw null;
        } catch (Throwable th) {
            RxErrorHandler.throwIfFatal(th);
            EmptyDisposable.error(th, resultObserver3);
        }
    }
}
