/*
 * Function0 that performs one of four actions chosen by selector, passing the boolean enabled and
 * casting target to the type that case expects. Selector 0 chains track-preparation and
 * binding-switch steps into one CompletableFuture. Selector 1 builds a text describing lock and
 * preset state, 2 selects a camera and converts the result, and any other value runs an enable
 * action on a video output under its lock.
 */
package unnamed;

import com.yy.yycampro.home.impl.camera.LegacyThunderCameraAdapter;
import com.yy.yycampro.video.adapter.thunder.ThunderVideoOutput;
import com.yy.yycampro.video.adapter.thunder.VideoResult;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SwitchedFunction implements Function0 {
    public final boolean enabled;
    public final Object target;
    public final int selector;

    /**
     * Shortcut for selector 1, the only case that reads a Camera2ControlController.
     */
    public SwitchedFunction(boolean enabled, Camera2ControlController target) {
        this.selector = 1;
        this.enabled = enabled;
        this.target = target;
    }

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


            case 1:
                boolean temperatureConfigured = ((ControlSettings) ((Camera2ControlController) this.target).settingsRef.get()).temperatureConfigured;
                boolean hasColorTemperatureLock = ((Camera2ControlController) this.target).pendingAwb != null;
                Integer colorTemperature = ((ControlSettings) ((Camera2ControlController) this.target).settingsRef.get()).awbPresetMode;
                // Only builds and returns the text; no setting is changed here.
                return "设置白平衡锁定 lock=" + enabled + " 温度已配置=" + temperatureConfigured + " 基线接管="
                        + hasColorTemperatureLock + " 预设档=" + colorTemperature;
            case 2:
                Object selectCamera = ((LegacyThunderCameraAdapter) this.target).cameraSource.selectCamera(enabled);
                return LegacyThunderCameraAdapter.toResult(selectCamera);
            default:
                ReleasableCamera camera = (ReleasableCamera) target;
                ThunderVideoOutput output = camera.state.output;
                VideoResult result;
                // The whole execute call runs while holding output.lock; the two
                // CameraEnableAction objects differ only in their last argument, 0 and 1.
                synchronized (output.lock) {
                    result = output.execute("enable=" + enabled, new CameraEnableAction(output, enabled, 0), new CameraEnableAction(output, enabled, 1));
                }
                return ResultMapper.map(result);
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
