/*
 * Implements every observer callback with throw null, which throws a NullPointerException, so none
 * of them returns normally.
 */
package unnamed;

class ThrowingObserver implements ResultObserver3<Object> {

    @Override
    public void onSubscribe(Disposable disposable) {
        throw null;
    }

    @Override
    public void onNext(Object arg) {
        throw null;
    }

    @Override
    public void onError(Throwable throwable) {
        throw null;
    }

    @Override
    public void onComplete() {
        throw null;
    }
}
