/*
 * CompletableObserver whose callbacks all end in a NullPointerException; onError passes the first
 * one through RxErrorHandler.throwIfFatal before throwing again.
 */
package unnamed;

class StubErrorSubscriber implements CompletableObserver {
    @Override
    public final void onComplete() {
        throw null;

    }

    @Override
    public final void onError(Throwable e) {
        try {
            throw null;
        } catch (Throwable ex) {
            io.reactivex.exceptions.Exceptions.throwIfFatal(ex);
            throw null;
        }
    }

    @Override
    public final void onSubscribe(Disposable d) {
        throw null;
    }
}
