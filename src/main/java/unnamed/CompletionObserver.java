/*
 * Observer whose completed flag lets only the first terminal signal be acted on. onNext is treated
 * as completion, and an error arriving after completion is passed to RxJavaPlugins.onError.
 */
package unnamed;

import io.reactivex.plugins.RxJavaPlugins;

class CompletionObserver implements ResultObserver3<Object> {
    public boolean completed;

    @Override
    public final void onSubscribe(final Disposable handle) {
        throw null;
    }

    @Override
    public final void onError(final Throwable t) {
        if (this.completed) {
            RxJavaPlugins.onError(t);
        }
        else {
            this.completed = true;
            throw null;
        }
    }

    @Override
    public final void onNext(final Object o) {
        this.onComplete();
    }

    @Override
    public final void onComplete() {
        if (!this.completed) {
            this.completed = true;
            throw null;
        }
    }
}
