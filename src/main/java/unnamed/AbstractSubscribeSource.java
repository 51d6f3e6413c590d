/*
 * Checks the observer, runs the subclass's subscribeActual, and turns any failure into an
 * unchecked NullPointerException.
 */
package unnamed;

public abstract class AbstractSubscribeSource implements CompletableSubscribable {

    @Override
    public final void subscribe(CompletableObserver observer) {
        ObjectChecks.requireNonNull(observer, "s is null");

        try {
            subscribeActual(observer);
        } catch (NullPointerException ex) {
            throw ex;
        } catch (Throwable ex) {
            FatalExceptions.throwIfFatal(ex);

            GlobalErrorHandler.onError(ex);

            // subscribe declares no checked exceptions, so other throwables are reported globally
            // and then wrapped as the cause of an unchecked exception.
            NullPointerException npe = new NullPointerException("Actually not, but can't pass out an exception otherwise...");
            npe.initCause(ex);
            throw npe;
        }
    }

    public abstract void subscribeActual(CompletableObserver s);
}
