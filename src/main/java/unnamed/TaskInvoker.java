/*
 * Runs one of four deferred callbacks as a Kotlin Function0, chosen by kind and carrying one long
 * that serves as a start time, request id or token. The tokens let a callback queued earlier see
 * that its owner has since moved on, and return without effect. Every branch returns Unit.
 */
package unnamed;

import com.yy.yycampro.camera.api.CameraCaptureState;
import com.yy.yycampro.camera.api.CameraErrorReason;
import com.yy.yycampro.camera.impl.capture.CameraPixelFrameDispatcher;
import com.yy.yycampro.home.impl.camera.ThunderCameraService;
import com.yy.yycampro.home.main.screenrecord.ScreenCaptureService;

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
            case 1:
                ScreenCaptureService screenCaptureService = (ScreenCaptureService) this.target;
                long requestId = this.param;
                // Passes the request id on to the main thread through mainHandler instead of
                // acting on the calling thread.
                screenCaptureService.mainHandler.post(new PostRunnable(screenCaptureService, requestId, 4));
                return unit;
            case 2:
                long token = this.param;
                ThunderCameraService thunderCameraService = (ThunderCameraService) this.target;
                // The token must still equal the current generation and capture must be running; a
                // callback left from an earlier start is dropped.
                if (token != thunderCameraService.generation.get() || !ThunderCameraService.isCapturing(thunderCameraService)) {
                    return unit;
                }
                if (!thunderCameraService.switchTracker.isIdle()) {
                    // While a switch is not idle, the pending capture format is applied first. A
                    // non-zero cause code sets ERROR and sends every listener an error instead of
                    // ready.
                    int causeCode = thunderCameraService.captureScheduler.schedule(false);
                    // the capture may have been restarted or stopped meanwhile
                    if (token != thunderCameraService.generation.get() || !ThunderCameraService.isCapturing(thunderCameraService)) {
                        return unit;
                    }
                    if (causeCode != 0) {
                        thunderCameraService.captureState.setValue(CameraCaptureState.ERROR);
                        KLog.w("YYCamera-Thunder", "pending capture format failed causeCode=" + causeCode);
                        for (CameraEventListener listener : (CopyOnWriteArrayList<CameraEventListener>) thunderCameraService.eventHandlers) {
                            listener.onError(new CameraError(CameraErrorReason.UNKNOWN, "Thunder 打开后应用采集规格失败", true, null, Integer.valueOf(causeCode), 8));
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
                for (CameraEventListener listener : (CopyOnWriteArrayList<CameraEventListener>) thunderCameraService.eventHandlers) {
                    listener.onReady();
                }
                return unit;
            default:
                FramePacer framePacer = (FramePacer) this.target;
                long pacerToken = this.param;
                // The pipeline runs only while accepting and while the token equals flushCount, so
                // a task made at count 3 does nothing once flushCount is 4. pendingAction is
                // cleared before the run.
                if (!framePacer.accepting || pacerToken != framePacer.flushCount) {
                    return unit;
                }
                framePacer.pendingAction = null;
                framePacer.pipeline.invoke();
                return unit;
        }
    }
}
