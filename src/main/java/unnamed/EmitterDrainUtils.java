/*
 * Serializes signals to a Subscriber through a shared wip counter and an AtomicThrowable. onNext,
 * onError and onComplete are never delivered at the same time, and only one caller ever gets to
 * deliver a terminal signal. All three methods must be given the same wip and error for a given
 * emitter.
 */
package unnamed;

import io.reactivex.internal.util.AtomicThrowable;
import io.reactivex.plugins.RxJavaPlugins;
import org.reactivestreams.Subscriber;

import java.util.concurrent.atomic.AtomicInteger;

public final class EmitterDrainUtils {
    /**
     * Only the caller that moves wip from 0 delivers the terminal signal; if an onNext is in
     * progress, that onNext sees the raised count afterwards and delivers it instead.
     */
    public static void drainTerminate(Subscriber emitter, AtomicInteger wip, AtomicThrowable error) {
        if (wip.getAndIncrement() == 0) {
            Throwable e = error.terminate();
            if (e != null)
                emitter.onError(e);
            else
                emitter.onComplete();
        }
    }

    public static void addError(Subscriber emitter, Throwable t, AtomicInteger wip, AtomicThrowable error) {
        // addThrowable fails once the error holder is terminated, and the late throwable then goes
        // to the global RxJavaPlugins handler.
        if (error.addThrowable(t)) {
            if (wip.getAndIncrement() == 0) {
                emitter.onError(error.terminate());
            }
        } else
            RxJavaPlugins.onError(t);
    }

    public static void drainNext(Subscriber emitter, Object t, AtomicInteger wip, AtomicThrowable error) {
        // A value that arrives while another signal is being delivered is dropped, not queued.
        if (wip.get() == 0 && wip.compareAndSet(0, 1)) {
            emitter.onNext(t);
            if (wip.decrementAndGet() != 0) {
                Throwable e = error.terminate();
                if (e != null)
                    emitter.onError(e);
                else
                    emitter.onComplete();
            }
        }
    }
}
