/*
 * Observable that never emits values: each subscriber first receives a DeferredScalarDisposable
 * and is then sent an error.
 */
package unnamed;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.observers.DeferredScalarDisposable;

public final class ErrorOnSubscribeObservable<T> extends Observable<T> {
    @Override
    public final void subscribeActual(Observer observer) {
        DeferredScalarDisposable disposable = new DeferredScalarDisposable<>(observer);
        observer.onSubscribe(disposable);
        // Checking disposal both before and after lets a subscriber that disposes inside
        // onSubscribe receive no onError; fatal errors are rethrown by throwIfFatal instead of
        // being delivered.
        if (!disposable.isDisposed()) {
            try {
                // always fails; the resulting NullPointerException is delivered as the error
                throw null;
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                if (!disposable.isDisposed()) {
                    observer.onError(e);
                }
            }
        }

    }
}
