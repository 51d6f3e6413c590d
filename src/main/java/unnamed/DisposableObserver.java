/*
 * Abstract observer that doubles as a Disposable, routing onSubscribe and dispose through RxJava's
 * DisposableHelper; subclasses supply the remaining callbacks.
 */
package unnamed;

import io.reactivex.internal.disposables.DisposableHelper;

public abstract class DisposableObserver<T> implements Observer2<T>, Disposable {
	@Override
	public final void dispose() {
		if(DisposableHelper.dispose(null))
			throw null;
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
