/*
 * Serializes signals from possibly concurrent callers onto one downstream. The first caller sets
 * emitting and delivers directly; callers arriving meanwhile append their notification to queue
 * under the object's lock. In onNext, the emitting caller then drains queued chunks until queue is
 * empty. request and cancel pass straight to the upstream set in onSubscribe.
 */
package unnamed;

import io.reactivex.internal.subscriptions.SubscriptionHelper;
import io.reactivex.internal.util.NotificationLite;

public final class SerializedSubscriber<T> implements org.reactivestreams.Subscriber<T>, Subscription {
    public final org.reactivestreams.Subscriber downstream;
    public Subscription upstream;
    public boolean emitting;
    public LinkedArrayBuffer queue;
    /**
     * volatile so the unlocked fast-path checks see a terminal state that another thread set under
     * the lock.
     */
    public volatile boolean done;

    public SerializedSubscriber(org.reactivestreams.Subscriber downstream) {
        this.downstream = downstream;
    }

    @Override // unnamed.Subscription
    public final void cancel() {
        this.upstream.cancel();
    }

    @Override // org.reactivestreams.Subscriber
    public final void onComplete() {
        // Checked once without the lock for speed, then again inside it, because another thread
        // may have terminated between the two reads.
        if (this.done) {
            return;
        }
        synchronized (this) {
            if (this.done) {
                return;
            }
            // While another call is emitting, completion is queued for that call to deliver, and
            // done is left unset on this path.
            if (this.emitting) {
                LinkedArrayBuffer buffer = this.queue;
                if (buffer == null) {
                    buffer = new LinkedArrayBuffer<>();
                    this.queue = buffer;
                }
                buffer.add(NotificationLite.complete());
                return;
            }
            this.done = true;
            this.emitting = true;
        }
        this.downstream.onComplete();
    }

    @Override // org.reactivestreams.Subscriber
    public final void onError(Throwable th) {
        boolean reportToPlugins;
        // Errors after termination go to RxErrors rather than being dropped. reportToPlugins also
        // stays true when done became set between the unlocked check and the lock.
        if (this.done) {
            RxErrors.onError(th);
            return;
        }
        synchronized (this) {
            boolean alreadyDone = this.done;
            reportToPlugins = true;
            if (!alreadyDone) {
                if (this.emitting) {
                    this.done = true;
                    LinkedArrayBuffer buffer = this.queue;
                    if (buffer == null) {
                        buffer = new LinkedArrayBuffer<>();
                        this.queue = buffer;
                    }
                    // the error overwrites the first queued slot
                    Object notification = NotificationLite.error(th);
                    buffer.head[0] = notification;
                    return;
                }
                this.done = true;
                this.emitting = true;
                reportToPlugins = false;
            }
        }
        if (reportToPlugins) {
            RxErrors.onError(th);
        } else {
            this.downstream.onError(th);
        }
    }

    @Override // org.reactivestreams.Subscriber
    public final void onNext(Object obj) {
        if (this.done) {
            return;
        }
        // A null item cancels upstream and becomes a NullPointerException error through onError,
        // so the downstream never receives a null.
        if (obj == null) {
            this.upstream.cancel();
            onError(new NullPointerException("onNext called with null. Null values are generally not allowed in 2.x operators and sources."));
            return;
        }
        synchronized (this) {
            if (this.done) {
                return;
            }
            if (this.emitting) {
                LinkedArrayBuffer buffer = this.queue;
                if (buffer == null) {
                    buffer = new LinkedArrayBuffer<>();
                    this.queue = buffer;
                }
                buffer.add(NotificationLite.next(obj));
                return;
            }
            this.emitting = true;
        }
        this.downstream.onNext(obj);
        // Each pass takes the whole queue under the lock and delivers it outside the lock.
        // emitting is cleared only when a pass finds no queue, so nothing queued during delivery
        // is left behind.
        while (true) {
            LinkedArrayBuffer buffer;
            synchronized (this) {
                buffer = this.queue;
                if (buffer == null) {
                    this.emitting = false;
                    return;
                }
                this.queue = null;
            }
            org.reactivestreams.Subscriber subscriber = this.downstream;
            // each chunk holds four items; slot 4 links to the next chunk
            for (Object[] chunk = buffer.head; chunk != null; chunk = (Object[]) chunk[4]) {
                for (int i = 0; i < 4; i++) {
                    Object item = chunk[i];
                    // A null slot marks the unused tail of a chunk and stops reading that chunk.
                    if (item == null) {
                        break;
                    }
                    if (NotificationLite.acceptFull(item, subscriber)) {
                        return;
                    }
                }
            }
        }
    }

    @Override // org.reactivestreams.Subscriber
    public final void onSubscribe(Subscription subscription) {
        // A second subscription is rejected by validate, which cancels it. Only the first
        // subscription reaches the downstream, with this object standing in as its Subscription.
        if (SubscriptionHelper.validate(this.upstream, subscription)) {
            this.upstream = subscription;
            this.downstream.onSubscribe(this);
        }
    }

    @Override // unnamed.Subscription
    public final void request(long n) {
        this.upstream.request(n);
    }
}
