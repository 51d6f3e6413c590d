/*
 * Callbacks for a source that only finishes: a disposable handle first, then completion or an
 * error.
 */
package unnamed;

public interface CompletableObserver {

     void onSubscribe(Disposable responseDisposable);

     void onComplete();

     void onError(Throwable error);
}
