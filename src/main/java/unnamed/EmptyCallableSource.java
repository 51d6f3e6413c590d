/*
 * Completes each subscriber at once without emitting anything, and its callable form returns null,
 * which matches that emptiness.
 */
package unnamed;

import io.reactivex.internal.disposables.EmptyDisposable;

public final class EmptyCallableSource extends BaseCallableSource<Object> implements CallableTask<Object>
{
    @Override
    public final void subscribeActual(ResultObserver3 observer)
    {
        // EmptyDisposable signals the subscription and then the completion to the observer in one
        // step.
        EmptyDisposable.complete(observer);
    }

    @Override
    public final Object call()
    {
        return null;
    }
}
