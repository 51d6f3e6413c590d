/*
 * Observer-style callbacks; onNext takes a plain Object rather than T.
 */
package unnamed;

public interface ResultObserver3<T> {

    void onSubscribe(Disposable subscription);

    void onNext(Object item);

    void onError(Throwable e);

    void onComplete();
}
