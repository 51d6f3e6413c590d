/*
 * Declares a Single source together with a nested SingleObserver whose three callbacks take the
 * subscription, the success value and any error.
 */
package unnamed;

public final class SingleSubscribable<T> extends AbstractSubscriber<T> {
    @Override
    public final void subscribeActual(SingleObserver singleObserver) {
        throw null;
    }

    public static final class ThrowingObserver<T> implements SingleObserver<T> {
        @Override
        public final void onError(Throwable th) {
            throw null;
        }

        @Override
        public final void onSubscribe(Disposable disposable) {
            throw null;
        }

        @Override
        public final void onSuccess(Object obj) {
            throw null;
        }
    }
}
