/*
 * Combines a SingleObserver with Disposable so that one object receives a single result and can be
 * disposed, routing subscription and disposal through DisposableHelper.
 */
package unnamed;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import java.util.concurrent.atomic.AtomicReference;

public abstract class RxDisposableObserver<T> implements SingleObserver<T>, Disposable {

    private final AtomicReference<Disposable> upstream = new AtomicReference<Disposable>();

    @Override
    public final void dispose() {
        if (DisposableHelper.dispose(upstream)) {
            throw null;
        }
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
