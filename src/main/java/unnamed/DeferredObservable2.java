/*
 * Gives each subscriber its own QueueDisposableImpl through onSubscribe, with its own disposed
 * flag and fusion choice. Whether fusion was accepted during onSubscribe decides which path
 * subscribeActual takes next.
 */
package unnamed;

public final class DeferredObservable2<T> extends BaseCallableSource<T> {

    public static final class QueueDisposableImpl<T> extends NoOfferQueue<T> {
        public boolean outputFused;
        public final ResultObserver3 downstream;
        /**
         * Volatile, so a dispose() on one thread is seen by isDisposed() on another.
         */
        public volatile boolean disposed;

        public QueueDisposableImpl(ResultObserver3 downstream) {
            this.downstream = downstream;
        }

        @Override
        public final void clear() {
            throw null;
        }

        @Override
        public final void dispose() {
            this.disposed = true;
        }

        @Override
        public final boolean isDisposed() {
            return this.disposed;
        }

        @Override
        public final boolean isEmpty() {
            throw null;
        }

        @Override
        public final Object poll() {
            throw null;
        }

        @Override
        public final int requestFusion(int i) {
            // Honours only bit 1 of the requested mode: a request of 3 returns 1 and sets
            // outputFused, while 2 returns 0 and leaves it false.
            if ((i & 1) == 0) {
                return 0;
            }
            this.outputFused = true;
            return 1;
        }
    }

    @Override
    public final void subscribeActual(ResultObserver3 downstream) {
        QueueDisposableImpl queue = new QueueDisposableImpl<>(downstream);
        downstream.onSubscribe(queue);
        // Checked after onSubscribe, because the downstream may call requestFusion from inside it.
        if (!queue.outputFused) {
            throw null;
        }
    }
}
