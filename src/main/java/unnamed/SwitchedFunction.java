/*
 * Function0 that performs one of two actions chosen by selector, passing the boolean enabled and
 * casting target to the type that case expects. Selector 0 chains track-preparation and
 * binding-switch steps into one CompletableFuture, 2 selects a camera and converts the result; any
 * other selector does nothing.
 */
package unnamed;

import com.yy.yycampro.home.impl.camera.LegacyThunderCameraAdapter;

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
                TrackScheduler.Binding binding = trackScheduler.pendingBinding;
                if (binding == null) {
                    // A pending binding takes priority; the active one is used only when none is
                    // pending.
                    binding = trackScheduler.activeBinding;
                }
                Iterable sinkMap = trackScheduler.sinkMap.entrySet();
                // 依次串联每个轨道的准备任务,最后再切换绑定
                CompletableFuture future = CompletableFuture.completedFuture(Unit.INSTANCE);
                for (Map.Entry entry : (Iterable<Map.Entry>) sinkMap) {
                    CacheKey cacheKey = (CacheKey) entry.getKey();
                    TrackScheduler.PreparedTrack preparedTrack = (TrackScheduler.PreparedTrack) entry.getValue();

                    TrackPrepareStep lambda = new TrackPrepareStep(trackScheduler, cacheKey, preparedTrack, enabled);
                    // Each step starts only after the previous future completes, in the map's
                    // iteration order.
                    future = future.thenCompose(new DispatchFunction2(2, lambda));
                }
                BindingSwitchStep afterWidgets = new BindingSwitchStep(binding, trackScheduler, enabled);
                future = future.thenCompose(new ComposeFunction(17, afterWidgets));
                // The two BindingSwitchStep instances get the same objects in swapped argument
                // order and run one after the other, after all track steps.
                BindingSwitchStep afterBarrage = new BindingSwitchStep(trackScheduler, binding, enabled);
                future = future.thenCompose(new ComposeFunction(18, afterBarrage));
                return future;


            case 2:
                Object selectCamera = ((LegacyThunderCameraAdapter) this.target).cameraSource.selectCamera(enabled);
                return LegacyThunderCameraAdapter.toResult(selectCamera);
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
