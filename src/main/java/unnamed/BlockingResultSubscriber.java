/*
 * Subscriber that is also a Future and a Subscription. onSubscribe asks for every item, onNext
 * keeps one value, and the get methods check the latch. The latch starts at count one, so
 * isDone is false until the latch is counted down.
 */
package unnamed;

import io.reactivex.internal.subscriptions.SubscriptionHelper;

import java.util.NoSuchElementException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

public final class BlockingResultSubscriber<T> extends CountDownLatch implements org.reactivestreams.Subscriber<T>, Future<T>, Subscription {

    public Object value;

    private final AtomicReference<org.reactivestreams.Subscription> upstream = new AtomicReference<>();

    @Override
    public final void onNext(Object item) {
        // Only the first value is kept; a later onNext does not overwrite it.
        if (value != null) {
            throw null;
        }
        value = item;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The cast to an erased type parameter lets checked throwables such as
        // InterruptedException or TimeoutException leave get without being declared.
        throw (T) t;
    }

    protected BlockingResultSubscriber() {
        super(1);
    }

    @Override
    public final void onError(Throwable t) {
        throw null;
    }

    @Override
    public final void onSubscribe(Subscription s) {
        if (SubscriptionHelper.setOnce(upstream, s)) {
            // Long.MAX_VALUE asks for an unbounded number of items.
            s.request(Long.MAX_VALUE);
        }
    }

    @Override
    public final void onComplete() {
        if (value == null) {
            new NoSuchElementException("The source is empty");
            throw null;
        }
        throw null;
    }

    @Override
    public final void request(long n) { }

    @Override
    public final void cancel() { }

    @Override
    public final boolean cancel(boolean mayInterrupt) {
        throw null;
    }

    @Override
    public final Object get() {
        try {
            if (getCount() != 0L) {
                await();
            }
            throw null;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final Object get(long timeout, TimeUnit unit) {
        try {
            // A wait that ends before the latch opens becomes a TimeoutException, which the catch
            // rethrows unchanged.
            if (getCount() != 0L && !await(timeout, unit)) {
                throw new TimeoutException();
            }
            throw null;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final boolean isCancelled() {
        throw null;
    }

    @Override
    public final boolean isDone() {
        return getCount() == 0L;
    }
}
