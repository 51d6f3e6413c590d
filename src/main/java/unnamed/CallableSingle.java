/*
 * Observable that emits no values. After the observer receives a disposable, the error raised in
 * subscribeActual goes to RxErrorHandler.handle, then to onError while the subscription is live,
 * or to RxErrors.report once it is disposed.
 */
package unnamed;

import io.reactivex.disposables.Disposables;
import io.reactivex.internal.functions.Functions;

import java.util.concurrent.Callable;
import io.reactivex.Observable;

public final class CallableSingle<T> extends Observable<T> implements Callable<T> {

    @Override
    public final void subscribeActual(Observer2 observer) {
        Disposable d = Disposables.b(Functions.a);
        observer.onSubscribe(d);
        // Nothing further happens if the observer disposed during onSubscribe.
        if (!d.isDisposed()) {
            try {
                // No value source is available, so this always ends in the catch below
                throw null;
            } catch (Throwable t) {
                RxErrorHandler.handle(t);
                if (!d.isDisposed()) {
                    observer.onError(t);
                } else {
                    RxErrors.report(t);
                }
            }
        }
    }

    @Override
    public final T call() {
        throw null;
    }

}
