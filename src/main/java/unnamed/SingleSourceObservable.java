/*
 * Adapts a source that ends with one success or an error to a downstream observer that expects
 * onNext and onComplete. subscribeActual wraps the downstream in ToObservableObserver and
 * subscribes that wrapper upstream, which then relays the result.
 */
package unnamed;

import io.reactivex.internal.disposables.DisposableHelper;

public final class SingleSourceObservable<T> extends BaseCallableSource<T> {
    public final Publisher source;

    public SingleSourceObservable(Publisher source) {
        this.source = source;
    }

    @Override
    public final void subscribeActual(ResultObserver3 observer) {
        SingleSourceObservable.ToObservableObserver<T> wrapper = new SingleSourceObservable.ToObservableObserver(observer);
        source.subscribe(wrapper);
    }

    public static final class ToObservableObserver<T> implements SingleObserver<T>, Disposable {
        public final ResultObserver3 downstream;
        public Disposable upstream;

        public ToObservableObserver(ResultObserver3 downstream) {
            this.downstream = downstream;
        }

        @Override
        public final void dispose() {
            // Requires onSubscribe to have run first, because upstream is null until then;
            // isDisposed has the same requirement.
            this.upstream.dispose();
        }

        @Override
        public final boolean isDisposed() {
            return this.upstream.isDisposed();
        }

        @Override
        public final void onSubscribe(Disposable d) {
            // validate accepts only the first Disposable and rejects any later one, so upstream is
            // set once.
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;
                // The wrapper, not d, is handed downstream, so a downstream dispose reaches
                // upstream through this object.
                this.downstream.onSubscribe(this);
            }

        }

        @Override
        public final void onSuccess(T t) {
            // onNext comes before onComplete, so downstream receives the value and then the end of
            // the stream.
            this.downstream.onNext(t);
            this.downstream.onComplete();
        }

        @Override
        public final void onError(Throwable e) {
            this.downstream.onError(e);
        }
    }
}
