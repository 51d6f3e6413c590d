/*
 * Function0 that performs the action chosen by selector, passing the boolean enabled and
 * casting target to the type that case expects. Selector 0 chains the TrackScheduler's
 * track-preparation steps and then the switch to its binding into one CompletableFuture; any other
 * selector does nothing.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SwitchedFunction implements Function0 {
    public final boolean enabled;
    public final Object target;
    public final int selector;

    @Override
    public final Object invoke() {
        int selector = this.selector;
        boolean enabled = this.enabled;

        switch (selector) {
            case 0:
                TrackScheduler trackScheduler = (TrackScheduler) this.target;
                TrackScheduler.Binding pending = trackScheduler.pendingBinding;
                // A pending binding takes priority; the active one is used only when none is
                // pending.
                TrackScheduler.Binding binding = pending != null ? pending : trackScheduler.activeBinding;
                // 依次串联每个轨道的准备任务,最后再切换绑定
                CompletableFuture<?> future = CompletableFuture.completedFuture(Unit.INSTANCE);
                for (Map.Entry<CacheKey, TrackScheduler.PreparedTrack> entry : trackScheduler.sinkMap.entrySet()) {
                    // Each step starts only after the previous future completes, in the map's
                    // iteration order.
                    future = future.thenCompose(x -> trackScheduler.prepareSink(entry.getKey(), entry.getValue(), enabled));
                }
                if (binding != null) {
                    future = future.thenCompose(x -> trackScheduler.bind(binding));
                }
                return future;
            default:
                return Unit.INSTANCE;
        }
    }

    /**
     * General constructor; target must match the type cast in the selector's case, otherwise
     * invoke throws ClassCastException.
     */
    public SwitchedFunction(int selector, Object target, boolean enabled) {
        this.selector = selector;
        this.target = target;
        this.enabled = enabled;
    }
}
