/*
 * Subscriber whose onNext ends the stream through onComplete; its terminal callbacks use the done
 * flag so that only the first terminal signal takes the guarded path.
 */
package unnamed;

class SilentSubscriber implements org.reactivestreams.Subscriber<Object> {

    public boolean done;

    @Override
    public final void onSubscribe(org.reactivestreams.Subscription s) {
        throw null;
    }

    @Override
    public final void onNext(Object t) {
        onComplete();
    }

    @Override
    public final void onError(Throwable t) {
        if (!done) {
            done = true;
            throw null;
        }
        // Reached only when done is already set, so a late error goes to RxJavaPlugins.onError instead
        // of being dropped.
        io.reactivex.plugins.RxJavaPlugins.onError(t);
    }

    @Override
    public final void onComplete() {
        if (!done) {
            done = true;
            throw null;
        }
    }

}
