/*
 * Contract for receiving one value or an error, and for reporting disposal.
 */
package unnamed;

public interface DisposableSingleObserver<T> {
    void onSuccess(Object value);

    void onError(Throwable error);

    boolean isDisposed();
}
