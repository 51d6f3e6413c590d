/*
 * A Disposable whose dispose call passes a null reference to RxJava's DisposableHelper.dispose.
 */
package unnamed;

import io.reactivex.internal.disposables.DisposableHelper;

public final class NullDisposable implements Disposable {

    @Override
    public final void dispose() {
        DisposableHelper.dispose(null);
    }

    @Override
    public final boolean isDisposed() {
        throw null;
    }
}
