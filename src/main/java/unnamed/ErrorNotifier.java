/*
 * Reports a fixed Throwable to each subscriber through onError and never emits a value. Both mode
 * values behave the same way.
 */
package unnamed;

public final class ErrorNotifier implements ObserverSource {
    public final Throwable error;
    public final int mode;

    public ErrorNotifier(Throwable error, int i) {
        this.mode = i;
        this.error = error;
    }

    @Override
    public final void subscribe(ResultObserver resultObserver) {
        switch (this.mode) {
            default:
                resultObserver.onError(this.error);
                return;
            case 1:
                resultObserver.onError(this.error);
                return;
        }
    }
}
