/*
 * Settles a CompletableFuture when a BeautyEngineAdapter step reports back, merging the step's
 * error with a failure captured at construction. The constructor chosen fixes the mode. The
 * adapter, future, failure form chains into releaseOnExecutor on success. The adapter, failure,
 * future form is the last step, which marks the adapter released and completes the future.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class FutureCompletion implements Function2<Object, Object, Unit> {
    public final CompletableFuture future;
    public final Throwable failure;
    public final BeautyEngineAdapter owner;
    public final int mode;

    public FutureCompletion(BeautyEngineAdapter beautyEngineAdapter, CompletableFuture completableFuture, Throwable failure) {
        this.mode = 1;
        this.owner = beautyEngineAdapter;
        this.future = completableFuture;
        this.failure = failure;
    }

    @Override
    // kotlin.jvm.functions.Function2
    public final Unit invoke(Object obj, Object obj2) {
        switch (this.mode) {
            case 0:
                Throwable error = (Throwable) obj2;
                // Only an error-free release marks the owner released. The future still fails when
                // the captured failure or the owner's firstError is non-null.
                if (error == null) {
                    this.owner.released = true;
                }
                Throwable mergeErrors = BeautyEngineAdapter.mergeErrors(this.failure, BeautyEngineAdapter.mergeErrors((Throwable) this.owner.firstError.get(), error));
                if (mergeErrors == null) {
                    this.future.complete(Unit.INSTANCE);
                    return Unit.INSTANCE;
                }
                this.future.completeExceptionally(mergeErrors);
                return Unit.INSTANCE;
            default:
                Throwable error2 = (Throwable) obj2;
                FrameObserverOptions frameObserverOptions = BeautyEngineAdapter.FRAME_OBSERVER_CONFIG;
                // On success the same failure and future pass into releaseOnExecutor, so the
                // release still runs and reports on the future. On error the release is skipped
                // and the future fails with the merged error.
                if (error2 == null) {
                    this.owner.releaseOnExecutor(this.failure, this.future);
                    return Unit.INSTANCE;
                }
                Throwable mergeErrors2 = BeautyEngineAdapter.mergeErrors(this.failure, error2);
                this.future.completeExceptionally(mergeErrors2);
                return Unit.INSTANCE;
        }
    }

    public FutureCompletion(BeautyEngineAdapter beautyEngineAdapter, Throwable failure, CompletableFuture completableFuture) {
        this.mode = 0;
        this.owner = beautyEngineAdapter;
        this.failure = failure;
        this.future = completableFuture;
    }
}
