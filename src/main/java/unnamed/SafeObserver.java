/*
 * Observer that forwards dispose and isDisposed to its upstream. It routes errors to the global
 * RxJavaPlugins handler, since it has no downstream. onNext and onComplete ignore their input.
 */
package unnamed;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.plugins.RxJavaPlugins;

public final class SafeObserver<T> implements ResultObserver3<T>, Disposable {
    public Disposable upstream;

    @Override // unnamed.Disposable
    public final void dispose() {
        this.upstream.dispose();
    }

    @Override // unnamed.Disposable
    public final boolean isDisposed() {
        return this.upstream.isDisposed();
    }

    @Override // unnamed.ResultObserver3
    public final void onComplete() {
    }

    @Override // unnamed.ResultObserver3
    public final void onError(Throwable error) {
        RxJavaPlugins.onError(error);
    }

    @Override // unnamed.ResultObserver3
    public final void onSubscribe(Disposable disposable) {
        // Rejects a second subscription: the RxJava validate helper disposes the new disposable
        // and reports a protocol error when upstream is already set.
        if (!DisposableHelper.validate(this.upstream, disposable)) {
            return;
        }
        this.upstream = disposable;
        try {
            throw null;
        } catch (Throwable error) {
            // A failure raised here is first checked for fatal errors, then the new upstream is
            // disposed. If disposing fails too, both throwables go to RxJavaPlugins together as one
            // CompositeException; otherwise only the first is reported.
            Exceptions.throwIfFatal(error);
            try {
                disposable.dispose();
            } catch (Throwable disposeError) {
                Exceptions.throwIfFatal(disposeError);
                RxJavaPlugins.onError(new CompositeException(error, disposeError));
                return;
            }
            RxJavaPlugins.onError(error);
        }
    }

    @Override // unnamed.ResultObserver3
    public final void onNext(Object obj) {
    }
}
