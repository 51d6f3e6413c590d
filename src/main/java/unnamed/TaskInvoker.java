/*
 * Runs one of two deferred callbacks as a Kotlin Function0, chosen by kind and carrying one long
 * that serves as a start time or token. The tokens let a callback queued earlier see
 * that its owner has since moved on, and return without effect. Every branch returns Unit.
 */
package unnamed;

import com.yy.yycampro.camera.api.CameraCaptureState;
import com.yy.yycampro.camera.api.CameraErrorReason;
import com.yy.yycampro.camera.impl.capture.CameraPixelFrameDispatcher;
import com.yy.yycampro.home.impl.camera.ThunderCameraService;

import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import tv.athena.klog.api.KLog;

public final class TaskInvoker implements Function0 {
    public final int kind;
    public final long param;
    public final Object target;

    /**
     * Always builds the Thunder capture-ready callback, kind 2, for the given generation token.
     */
    public TaskInvoker(long param, ThunderCameraService target) {
        this.kind = 2;
        this.param = param;
        this.target = target;
    }

    public TaskInvoker(Object target, long param, int kind) {
        this.kind = kind;
        this.target = target;
        this.param = param;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                CameraPixelFrameDispatcher cameraPixelFrameDispatcher = (CameraPixelFrameDispatcher) this.target;
                long startTime = this.param;
                // The idle callback supplies the current time. The elapsed time since param and
                // that time are recorded, and only then is flushing cleared.
                long now = ((Number) cameraPixelFrameDispatcher.idleCallback.invoke()).longValue();
                cameraPixelFrameDispatcher.pendingResults.record(now - startTime, now);
                cameraPixelFrameDispatcher.flushing.set(false);
                return unit;
            case 2:
                long token = this.param;
                ThunderCameraService thunderCameraService = (ThunderCameraService) this.target;
                // The token must still equal the current generation and capture must be running; a
                // callback left from an earlier start is dropped.
                if (token != thunderCameraService.generation.get() || !ThunderCameraService.isCapturing(thunderCameraService)) {
                    return unit;
                }
                if (!thunderCameraService.captureScheduler.isIdle()) {
                    // While a switch is not idle, the pending capture format is applied first. A
                    // non-zero cause code sets ERROR and sends every listener an error instead of
                    // ready.
                    int causeCode = thunderCameraService.captureScheduler.runPending(false);
                    // the capture may have been restarted or stopped meanwhile
                    if (token != thunderCameraService.generation.get() || !ThunderCameraService.isCapturing(thunderCameraService)) {
                        return unit;
                    }
                    if (causeCode != 0) {
                        thunderCameraService.captureState.setValue(CameraCaptureState.ERROR);
                        KLog.w("YYCamera-Thunder", "pending capture format failed causeCode=" + causeCode);
                        for (CameraEventCallback listener : (CopyOnWriteArrayList<CameraEventCallback>) thunderCameraService.eventHandlers) {
                            listener.onError(new CameraErrorEvent(CameraErrorReason.UNKNOWN, "Thunder 打开后应用采集规格失败", true, Integer.valueOf(causeCode)));
                        }
                        return unit;
                    }
                    // RUNNING is set here only if a frame has already arrived.
                    if (thunderCameraService.frameReady) {
                        thunderCameraService.captureState.setValue(CameraCaptureState.RUNNING);
                    }
                }
                // Listeners get onReady on success or when no switch was pending; the
                // copy-on-write list allows listeners to change during iteration.
                for (CameraEventCallback listener : (CopyOnWriteArrayList<CameraEventCallback>) thunderCameraService.eventHandlers) {
                    listener.onCameraReady();
                }
                return unit;
            default:
                return unit;
        }
    }
}
