/*
 * Serializes signals into a processor so only one thread emits at a time, using an emitting flag
 * and a queue. A caller that finds emitting already set wraps its signal as a NotificationLite
 * value in the i7 queue, which is created on first need. Once done is set, later next and complete
 * signals are dropped.
 */
package unnamed;

import io.reactivex.internal.util.NotificationLite;

final class SerializedProcessor<T> extends bi1<T> {
    public boolean emitting;
    public i7 queue;
    /**
     * Volatile so the check without the lock can reject late signals cheaply; it is written only
     * inside the synchronized blocks.
     */
    public volatile boolean done;

    @Override
    public final void a(tp4 subscriber) {
        throw null;
    }

    @Override
    public final void onComplete() {
        // Checked twice. The outer read avoids locking after termination, and the inner read
        // settles a race with another thread that is terminating.
        if (this.done) {
            return;
        }
        synchronized (this) {
            if (this.done) {
                return;
            }
            this.done = true;
            if (this.emitting) {
                i7 q = this.queue;
                if (q == null) {
                    q = new i7<>();
                    this.queue = q;
                }
                q.a(NotificationLite.complete());
                return;
            }
            this.emitting = true;
        }
        throw null;
    }

    @Override
    public final void onError(Throwable t) {
        // An error that arrives after termination is not queued; it is handed to n54.b instead.
        if (this.done) {
            n54.b(t);
            return;
        }
        boolean report = true;
        synchronized (this) {
            if (!this.done) {
                this.done = true;
                if (this.emitting) {
                    i7 q = this.queue;
                    if (q == null) {
                        q = new i7<>();
                        this.queue = q;
                    }
                    Object error = NotificationLite.error(t);
                    // The error takes the queue's first slot.
                    q.a[0] = error;
                    return;
                }
                this.emitting = true;
                report = false;
            }
        }
        if (!report) {
            throw null;
        }
        n54.b(t);
    }

    @Override
    public final void onNext(Object t) {
        if (this.done) {
            return;
        }
        synchronized (this) {
            if (this.done) {
                return;
            }
            if (this.emitting) {
                i7 q = this.queue;
                if (q == null) {
                    q = new i7<>();
                    this.queue = q;
                }
                q.a(NotificationLite.next(t));
                return;
            }
            this.emitting = true;
        }
        throw null;
    }

    @Override
    public final void onSubscribe(vp4 s) {
        // A subscription that arrives after termination is cancelled at once instead of being
        // kept.
        boolean cancel = true;
        if (!this.done) {
            synchronized (this) {
                if (!this.done) {
                    if (this.emitting) {
                        i7 q = this.queue;
                        if (q == null) {
                            q = new i7<>();
                            this.queue = q;
                        }
                        q.a(NotificationLite.subscription(s));
                        return;
                    }
                    this.emitting = true;
                    cancel = false;
                }
            }
        }
        if (!cancel) {
            throw null;
        }
        s.cancel();
    }
}
