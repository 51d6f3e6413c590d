/*
 * Single meant to collect items into a Collection. Subscribing always ends with an error sent to
 * the observer through EmptyDisposable.error, which also supplies the observer's disposable.
 */
package unnamed;

import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.disposables.EmptyDisposable;

import java.util.Collection;

public final class ToCollectionObservable<T, U extends Collection<? super T>> extends Single<U> implements ObservableFusion<U> {

    @Override
    public final void subscribeActual(SingleObserver observer) {
        try {
            // always fails; the resulting NullPointerException is reported to the observer
            throw null;
        } catch (Throwable e) {
            // Fatal errors such as VirtualMachineError are rethrown here rather than passed to the
            // observer.
            Exceptions.throwIfFatal(e);
            EmptyDisposable.error(e, observer);
            return;
        }
    }

    public static final class ToCollectionObserver<T, U extends Collection<? super T>> implements Observer<T>, Disposable {

        /**
         * Set only in onSubscribe, so dispose and isDisposed require onSubscribe to have run
         * first.
         */
        public Disposable upstream;

        @Override
        public final void dispose() {
            upstream.dispose();
        }

        @Override
        public final boolean isDisposed() {
            return upstream.isDisposed();
        }

        @Override
        public final void onComplete() {
            throw null;
        }

        @Override
        public final void onError(Throwable e) {
            throw null;
        }

        @Override
        public final void onNext(Object value) {
            throw null;
        }

        @Override
        public final void onSubscribe(Disposable d) {
            // validate accepts only the first Disposable; a second one is disposed and reported as
            // a protocol violation, so upstream is set only once.
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;
                throw null;
            }

        }
    }
}
