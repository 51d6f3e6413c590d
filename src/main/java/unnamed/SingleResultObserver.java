/*
 * Callback contract for a single-value source: it receives a subscription handle, then a success
 * value or an error.
 */
package unnamed;

public interface SingleResultObserver<T> {
    void onError(Throwable t);

    void onSubscribe(io.reactivex.disposables.Disposable disposable);

    void onSuccess(Object value);
}
