/*
 * Three boolean attempts to accept, reject or cancel a given Disposable.
 */
package unnamed;

public interface DisposableStateCallback {

    boolean tryAccept(final Disposable observer);

    boolean tryReject(final Disposable observer);

    boolean tryCancel(final Disposable observer);
}
