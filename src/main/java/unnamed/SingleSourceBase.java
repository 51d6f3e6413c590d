/*
 * Subscribing, and every callback of the nested observer, ends in throw null, so any call raises a
 * NullPointerException and none of them delivers a value.
 */
package unnamed;

public final class SingleSourceBase<T> extends AbstractSubscribeSource {

    @Override
    public final void subscribeActual(CompletionObserver observer) {
        throw null;
    }

    public static final class SingleEmitterObserver<T> implements SingleResultObserver<T> {
        @Override
        public final void onError(Throwable th) {
            throw null;
        }

        @Override
        public final void onSubscribe(DisposeHandle disposable) {
            throw null;
        }

        @Override
        public final void onSuccess(Object obj) {
            throw null;
        }
    }
}
