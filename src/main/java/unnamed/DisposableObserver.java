/*
 * Abstract observer that doubles as a Disposable, routing onSubscribe and dispose through RxJava's
 * DisposableHelper; subclasses supply the remaining callbacks.
 */
package unnamed;

import io.reactivex.internal.disposables.DisposableHelper;
import java.util.concurrent.atomic.AtomicReference;

public abstract class DisposableObserver<T> implements Observer2<T>, Disposable {
	private final AtomicReference<io.reactivex.disposables.Disposable> upstream = new AtomicReference<>();

	@Override
	public final void dispose() {
		if(DisposableHelper.dispose(upstream))
			throw null;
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
