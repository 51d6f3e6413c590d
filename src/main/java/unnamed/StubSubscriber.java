/*
 * CompletableObserver whose three callbacks each throw a NullPointerException through throw null,
 * so any signal delivered to it fails.
 */
package unnamed;

class StubSubscriber implements CompletableObserver {
    @Override
    public final void onComplete() {
        throw null;
    }

    @Override
    public final void onError(Throwable e) {
        throw null;
    }

    @Override
    public final void onSubscribe(Disposable d) {
        throw null;
    }
}
