/*
 * Observable that hands the observer a Disposable first. It then delivers the caught throwable to
 * onError only if the observer has not disposed; otherwise the throwable goes to RxErrors.report.
 */
package unnamed;

import io.reactivex.internal.functions.Functions;

import java.util.concurrent.Callable;
import io.reactivex.Observable;

public final class FailingObservable<T> extends Observable<T> implements Callable<T> {
    @Override
    public final void subscribeObserver(Observer2 observer) {
        Disposable empty = io.reactivex.disposables.a.b(Functions.a);
        observer.onSubscribe(empty);
        if (empty.isDisposed()) {
            return;
        }
        try {
            throw null;
        } catch (Throwable t) {
            // Passes the throwable to RxErrorHandler.checkFatal before either delivery path.
            RxErrorHandler.checkFatal(t);
            if (!empty.isDisposed()) {
                observer.onError(t);
            } else {
                RxErrors.report(t);
            }
        }
    }

    @Override
    public final T call() {
        throw null;
    }
}
