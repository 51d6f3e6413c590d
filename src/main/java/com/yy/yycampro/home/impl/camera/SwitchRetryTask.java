/*
 * One polling step for a pending camera-facing switch in ThunderCaptureController, scheduled on
 * controller.scheduler. Each run adds its delay to the pending request's elapsed time and checks
 * whether the target facing is ready, then reschedules itself, fails the switch or completes it.
 * The request id ties every run to a single request: after each lock is taken, a run whose id no
 * longer matches controller.pending stops, so a newer switch quietly ends older polls.
 * isFacingReady, queryResult and listener callbacks run outside the lock.
 */
package com.yy.yycampro.home.impl.camera;

import com.yy.yycampro.camera.api.CameraCaptureState;

import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import tv.athena.klog.api.KLog;

import unnamed.CoalescingRunner;
import unnamed.CameraEventCallback;

public final class SwitchRetryTask implements Function0 {
    public final ThunderCaptureController controller;
    public final ThunderCaptureController.ReconfigureRequest state;
    public final long deltaMs;

    public SwitchRetryTask(ThunderCaptureController thunderCaptureController, ThunderCaptureController.ReconfigureRequest reconfigureRequest, long deltaMs) {
        this.controller = thunderCaptureController;
        this.state = reconfigureRequest;
        this.deltaMs = deltaMs;
    }

    @Override
    public final Object invoke() {
        ThunderCaptureController controller = this.controller;
        ThunderCaptureController.ReconfigureRequest state = this.state;
        long deltaMs = this.deltaMs;
        long requestId = state.id;
        boolean targetFront;
        ThunderCaptureController.ReconfigureRequest snapshot;
        synchronized (controller) {
            ThunderCaptureController.ReconfigureRequest pending = controller.pending;
            if (pending == null || pending.id != requestId) {
                return Unit.INSTANCE;
            }
            // elapsedMs accumulates the delays passed in rather than measured clock time; for
            // example, ten 100 ms retries add 1000.
            long elapsedMs = pending.elapsedMs += deltaMs;
            long id = pending.id;
            targetFront = pending.targetFront;
            boolean awaitResult = pending.awaitResult;
            // The snapshot copies the fields so the unlocked code below reads stable values even
            // if pending changes in the meantime.
            snapshot = new ThunderCaptureController.ReconfigureRequest(targetFront, awaitResult, id, elapsedMs);
        }
        // Called without the lock, so the request may be replaced meanwhile; that is why every
        // branch rechecks the id before acting.
        boolean ready = (Boolean) controller.isFacingReady.invoke(targetFront);
        if (!ready) {
            boolean timedOut = false;
            synchronized (controller) {
                ThunderCaptureController.ReconfigureRequest pending = controller.pending;
                if (pending == null || pending.id != requestId) {
                    return Unit.INSTANCE;
                }
                // Give up after 3 s of polling, otherwise poll again in 100 ms.
                if (pending.elapsedMs >= 3000L) {
                    controller.pending = null;
                    controller.retryHandle = null;
                    timedOut = true;
                } else {
                    // The retry carries deltaMs 100, which moves elapsed toward the limit: from
                    // 2900, one more unready poll reaches 3000 and fails.
                    controller.retryHandle = controller.scheduler.scheduleTask(100L, new SwitchRetryTask(controller, pending, 100L));
                }
            }
            if (timedOut) {
                // Timeouts are reported with code -1; the listener is called after the lock is
                // released.
                controller.switchCallback.onSwitchFailed(-1, targetFront);
            }
        } else if (snapshot.awaitResult) {
            int result = ((Number) controller.queryResult.invoke()).intValue();
            Integer failure = null;
            synchronized (controller) {
                ThunderCaptureController.ReconfigureRequest pending = controller.pending;
                if (pending == null || pending.id != requestId) {
                    return Unit.INSTANCE;
                }
                if (result != 0) {
                    controller.pending = null;
                    controller.retryHandle = null;
                    failure = result;
                } else {
                    pending.awaitResult = false;
                    controller.retryHandle = controller.scheduler.scheduleTask(300L, new SwitchRetryTask(controller, pending, 300L));
                }
            }
            if (failure != null) {
                controller.switchCallback.onSwitchFailed(failure.intValue(), targetFront);
            }
        } else {
            synchronized (controller) {
                ThunderCaptureController.ReconfigureRequest pending = controller.pending;
                if (pending == null || pending.id != requestId) {
                    return Unit.INSTANCE;
                }
                controller.pending = null;
                controller.retryHandle = null;
            }
            ThunderCameraService session = controller.switchCallback.getOwner();
            CoalescingRunner runner = session.captureScheduler;
            // State, log and listeners are updated only while the session still reports a switch
            // in progress. Capture state becomes RUNNING if the runner is already running,
            // otherwise STARTING, and in that second case the frame watchdog is armed.
            if (session.isCapturing()) {
                session.captureState.setValue(runner.isIdle() ? CameraCaptureState.RUNNING : CameraCaptureState.STARTING);
                KLog.i("YYCamera-Thunder", "switch complete targetFront=" + targetFront);
                for (CameraEventCallback callback : (CopyOnWriteArrayList<CameraEventCallback>) session.eventHandlers) {
                    callback.onFrontCameraChanged(targetFront);
                }
                if (!runner.isIdle()) {
                    session.cameraWatchdog.restartCaptureTimer();
                }
            }
        }
        return Unit.INSTANCE;
    }
}
