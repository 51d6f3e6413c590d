/*
 * Combines a SingleObserver with Disposable so that one object receives a single result and can be
 * disposed, routing subscription and disposal through DisposableHelper.
 */
package unnamed;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

public abstract class RxDisposableObserver<T> implements SingleObserver<T>, Disposable {

    @Override
    public final void dispose() {
        if (DisposableHelper.dispose(null)) {
            throw null;
        }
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
