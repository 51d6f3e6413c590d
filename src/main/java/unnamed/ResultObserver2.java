/*
 * Declares callbacks for items, completion and errors of an asynchronous source.
 */
package unnamed;

public interface ResultObserver2<T> {
    void onComplete();

    void onError(Throwable th);

    void onNext(Object obj);
}
