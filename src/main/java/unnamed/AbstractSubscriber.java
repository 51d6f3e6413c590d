/*
 * Subscribe template that calls subscribeActual and surfaces failures only as
 * NullPointerException. Other throwables first go through RxErrorHandler.throwIfFatal and are then
 * wrapped with the message "subscribeActual failed" and the original cause.
 */
package unnamed;

public abstract class AbstractSubscriber<T> implements SubscribableSource<T> {
    @Override
    public final void subscribe(SourceObserver sh) {
        try {
            subscribeActual(sh);
        } catch (NullPointerException e) {
            // A NullPointerException is rethrown unchanged, without another wrapping layer.
            throw e;
        } catch (Throwable e) {
            RxErrorHandler.throwIfFatal(e);

            var ex = new NullPointerException("subscribeActual failed");
            ex.initCause(e);
            throw ex;
        }
    }

    public abstract void subscribeActual(SourceObserver subscriber);
}
