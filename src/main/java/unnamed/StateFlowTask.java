/*
 * Supplies the two zero-argument actions used by TrackScheduler, chosen by mode. Mode 0 captures
 * the current flush future and sets one flag in the state snapshot through a compare-and-set loop.
 * It then clears both bindings and returns the flush future chained to a step built from the old
 * cached source. Any other mode simply returns owner.release().
 */
package unnamed;

import java.util.concurrent.CompletableFuture;

import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.flow.MutableStateFlow;

public final class StateFlowTask implements Function0 {
    public final TrackScheduler owner;
    public final int mode;

    public StateFlowTask(TrackScheduler owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        TrackScheduler owner = this.owner;
        switch (mode) {
            case 0: {
                int idle = TrackScheduler.IDLE;
                // Captured before the state change and before the bindings are cleared, so the
                // returned chain waits for the flush already under way.
                final CompletableFuture currentFlushFuture = owner.currentFlush();
                MutableStateFlow stateFlow = owner.stateFlow;
                Object value;
                // Retry until the updated snapshot replaces the one that was read.
                while (!stateFlow.compareAndSet(value = stateFlow.getValue(),
                        VideoAudioSnapshot.copy$default((VideoAudioSnapshot) value, null, 0L, false, true, 0L, 0L, null, null, false, false, 503))) {
                }
                // Read before it is cleared below; only a CacheEntry2 source is passed on, and any
                // other source, or no binding, passes null.
                TrackScheduler.Binding binding = owner.pendingBinding;
                BindingSource source = binding != null ? binding.source : null;
                CacheEntry2 asCache = source instanceof CacheEntry2 ? (CacheEntry2) source : null;
                // Both bindings are cleared, so a later caller finds neither a pending nor an
                // active binding.
                owner.pendingBinding = null;
                owner.activeBinding = null;
                // The returned future completes only after the flush and then the composed step
                // finish.
                return currentFlushFuture
                        .thenCompose(new ComposeFunction(27,
                                new UnitFutureFunction(asCache, 1)));
            }
            default: {
                int idle = TrackScheduler.IDLE;
                // Any mode other than 0 hands off to release and returns its result.
                return owner.release();
            }
        }
    }
}
