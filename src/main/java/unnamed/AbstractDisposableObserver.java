package unnamed;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

public abstract class AbstractDisposableObserver<T> implements Observer<T>, Disposable {

    @Override
    public final boolean isDisposed() {
        throw null;
    }

    @Override
    public final void dispose() {
        DisposableHelper.dispose(null);
    }

    @Override
    public final void onSubscribe(Disposable d) {
        DisposableHelper.setOnce(null, d);
    }
}
