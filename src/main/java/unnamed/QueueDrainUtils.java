/*
 * Drains reactive queues to downstream observers under a missed-work counter. A drain pass reads
 * the done flag and polls items, delivering each one until the queue runs dry or a terminal state
 * is reached. It then subtracts the work it handled and repeats if more was signalled meanwhile.
 * Termination always clears or disposes upstream before returning, so no further items flow.
 */
package unnamed;

import io.reactivex.exceptions.MissingBackpressureException;
import io.reactivex.internal.queue.MpscLinkedQueue;
import io.reactivex.internal.queue.SpscArrayQueue;

import java.util.Queue;
import java.util.concurrent.atomic.AtomicLong;

public final class QueueDrainUtils {

    /**
     * Cancellation wins over everything and emits no signal. An error is delivered as soon as done
     * is seen, even with items still queued. Completion needs both done and an empty queue.
     * Returns true when the caller must stop draining.
     */
    public static boolean checkTerminated(boolean d, boolean empty,
                                          Observer2<?> s, ClearableQueue<?> q,
                                          Releasable upstream, final DrainState sll) {
        if (sll.isCancelled()) {
            q.clear();
            upstream.dispose();
            return true;
        }

        if (d) {
            Throwable err = sll.getError();
            if (err != null) {
                q.clear();
                upstream.dispose();
                s.onError(err);
                return true;
            } else
            if (empty) {
                upstream.dispose();
                s.onComplete();
                return true;
            }
        }

        return false;
    }

    /**
     * A negative hint selects an unbounded GrowableQueue sized by its magnitude, e.g. -16 gives
     * GrowableQueue(16); zero or positive gives a bounded SpscArrayQueue.
     */
    public static <T> DrainQueue<T> createQueue(int capacityHint) {
        if (capacityHint < 0) {
            return new GrowableQueue<>(-capacityHint);
        }
        return new SpscArrayQueue<>(capacityHint);
    }

    public static <T, U> void drainSyncLoop(
            final MpscLinkedQueue<T> q,
            final Observer2<? super T> s,
            final Releasable upstream,
            final DrainObserver<T, U> sll
    ) {
        // Starts at 1 for the pass the caller was entitled to run; the loop exits only when
        // addMissed reports no new work.
        int missed = 1;
        for (;;) {
            if (checkTerminated(sll.done, q.isEmpty(), s, q, upstream, sll)) {
                return;
            }

            for (;;) {
                // done is read before polling: if done was already true and the poll then returns
                // null, no later item can appear, so completing is correct.
                boolean d = sll.done;
                T t;

                try {
                    t = q.poll();
                } catch (Throwable e) {
                    // A failing poll is reported to the global handler and to the observer,
                    // without disposing upstream.
                    RxErrorHandler.handle(e);
                    s.onError(e);
                    return;
                }
                boolean empty = t == null;

                if (checkTerminated(d, empty, s, q, upstream, sll)) {
                    return;
                }

                if (empty) {
                    break;
                }

                sll.deliver(s, t);
            }

            // Subtracts the work this pass handled; a non-zero result means more items or signals
            // arrived during the pass, so another pass runs.
            missed = sll.addMissed(-missed);
            if (missed == 0) {
                break;
            }
        }
    }

    /**
     * Backpressured variant: items are delivered only while downstream has outstanding requests,
     * and upstream may be null.
     */
    public static <T, U> void drainAsyncLoop(final MpscLinkedQueue<T> q,
                                             final org.reactivestreams.Subscriber<? super T> s,
                                             final Releasable upstream,
                                             final DrainSubscriber<T, U> sll) {
        int missed = 1;
        for (;;) {
            for (;;) {
                boolean d = sll.done;
                T t;
                try {
                    t = q.poll();
                } catch (Throwable e) {
                    RxErrorHandler.handle(e);
                    s.onError(e);
                    return;
                }

                boolean empty = t == null;
                if (sll.cancelled) {
                    q.clear();
                    if (upstream != null) {
                        upstream.dispose();
                    }
                    return;
                }
                if (d) {
                    Throwable err = sll.error;
                    if (err != null) {
                        q.clear();

                        // Unlike checkTerminated, the terminal signal goes downstream before
                        // upstream is disposed.
                        s.onError(err);
                        if (upstream != null) {
                            upstream.dispose();
                        }
                        return;
                    } else
                    if (empty) {
                        s.onComplete();
                        if (upstream != null) {
                            upstream.dispose();
                        }
                        return;
                    }
                }

                if (empty) {
                    break;
                }

                long r = sll.requested();
                // Long.MAX_VALUE means unbounded demand, so no decrement is made; produced is only
                // called when deliver reports the item was emitted.
                if (r != 0L) {
                    if (sll.deliver(s, t)) {
                        if (r != Long.MAX_VALUE) {
                            sll.produced(1L);
                        }
                    }
                } else {
                    // An item with no demand is an overflow: the queue is dropped and the stream
                    // fails with MissingBackpressureException.
                    q.clear();
                    if (upstream != null) {
                        upstream.dispose();
                    }

                    s.onError(new MissingBackpressureException("Could not emit value due to lack of requests."));
                    return;
                }
            }

            missed = sll.addMissed(-missed);
            if (missed == 0) {
                break;
            }
        }
    }

    /**
     * Emits queued items while emitted count e trails requested. A null poll or a failing or true
     * cancel check ends the drain with true. Returns false when demand is used up and the caller
     * must wait. Example: requested = MIN_VALUE|3 starts e at MIN_VALUE. Three emissions make e
     * equal requested; if the state is unchanged, adding -3 leaves zero in the lower bits, so it
     * returns false.
     */
    public static <T, U> boolean drainConditional(long requested,
                                                  final org.reactivestreams.Subscriber<? super T> actual,
                                                  final Queue<T> queue,
                                                  final AtomicLong stateHolder,
                                                  final CancelCheck cancelled) {
        // the top bit of the state is kept apart from the count held in the lower bits
        long e = requested & Long.MIN_VALUE;
        for (;;) {
            if (requested != e) {
                boolean d;

                try {
                    d = cancelled.getAsBoolean();
                } catch (Throwable err) {
                    // A throwing cancel check is treated as cancelled.
                    RxErrorHandler.handle(err);
                    d = true;
                }

                if (d) {
                    return true;
                }

                T t = queue.poll();
                if (t == null) {
                    actual.onComplete();
                    return true;
                }

                actual.onNext(t);

                e++;
            } else {
                boolean d;

                try {
                    d = cancelled.getAsBoolean();
                } catch (Throwable err) {
                    RxErrorHandler.handle(err);
                    d = true;
                }

                if (d) {
                    return true;
                }

                // Completion needs no outstanding request, so an empty queue completes even with
                // demand used up.
                if (queue.isEmpty()) {
                    actual.onComplete();
                    return true;
                }

                requested = stateHolder.get();
                // Unchanged state means no new requests arrived, so the emitted count is
                // subtracted; otherwise the loop resumes with the larger value.
                if (requested == e) {
                    requested = stateHolder.addAndGet(-(e & Long.MAX_VALUE));
                    if ((requested & Long.MAX_VALUE) == 0L) {
                        return false;
                    }
                    // Emission count restarts at zero but keeps the top bit of the new state.
                    e = requested & Long.MIN_VALUE;
                }
            }
        }
    }

}
