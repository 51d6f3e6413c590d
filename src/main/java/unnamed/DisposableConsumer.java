/*
 * Keeps the last Disposable passed to accept, replacing any earlier one.
 */
package unnamed;

public final class DisposableConsumer implements io.reactivex.functions.Consumer
{
    public Disposable latest;

    @Override
    public final void accept(Object o)
    {
        latest = (Disposable)o;
    }
}
