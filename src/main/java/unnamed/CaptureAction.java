/*
 * Routes many camera-session callbacks through one Function1 whose behavior is fixed by the kind
 * given at construction, all acting on the same CameraSession. Kinds 1 and 2 edit the session's
 * shared request builder under its requestLock and submit it as a repeating request or as a single
 * capture, returning an int status. Kind 3 decides whether a newly opened device may start
 * capturing. Kinds 4 to 7 turn errors into listener calls, resource release and state changes, and
 * the remaining kinds forward control state or regions to the listener.
 */
package unnamed;

import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.view.Surface;

import com.yy.yycampro.camera.api.CameraCaptureState;
import com.yy.yycampro.camera.impl.capture.CameraSession;
import com.yy.yycampro.camera.impl.capture.GenerationCaptureCallback;

import java.util.concurrent.CompletableFuture;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Both fields are set once at construction; kind picks the branch in invoke, and owner is the
 * session that every branch reads or changes.
 */
public final class CaptureAction implements Function1 {
    public final int kind;
    public final CameraSession owner;

    public CaptureAction(CameraSession cameraSession, int i) {
        this.kind = i;
        this.owner = cameraSession;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int i = this.kind;
        CameraSession cameraSession = this.owner;
        switch (i) {
            case 0:
                CameraControlState cameraControlState = (CameraControlState) obj;
                cameraControlState.getClass();
                this.owner.listener.onFocusStateChanged(cameraControlState);
                return Unit.INSTANCE;
            // Kind 1 lets the caller edit the shared builder and then re-arms it as the repeating
            // request. It returns 0 when submitted, -2 when the builder, capture session or
            // handler is null, -1 on CameraAccessException or IllegalStateException, and -4 on
            // IllegalArgumentException.
            case 1:
                Function1 function1 = (Function1) obj;
                function1.getClass();
                // Holding requestLock over both the edit and the submission keeps another locked
                // updater from changing the builder between the caller's edits and build().
                synchronized (cameraSession.requestLock) {
                    CaptureRequest.Builder builder = cameraSession.requestBuilder;
                    if (builder == null) {
                        return -2;
                    }
                    CameraCaptureSession cameraCaptureSession = cameraSession.generationController.getSession();
                    if (cameraCaptureSession == null) {
                        return -2;
                    }
                    Handler handler = cameraSession.handler;
                    if (handler == null) {
                        return -2;
                    }
                    try {
                        // The caller's edits stay in the builder, so later repeating and single
                        // requests built from it inherit them.
                        function1.invoke(builder);
                        // The callback is tagged with the holder's generation as it stands when
                        // the request is submitted.
                        cameraCaptureSession.setRepeatingRequest(builder.build(), new GenerationCaptureCallback(cameraSession, cameraSession.generationController.getCurrentGeneration()), handler);
                        return 0;
                    } catch (CameraAccessException e) {
                        this.owner.logger.error("updateRepeatingRequest CameraAccessException " + e.getMessage(), e);
                        return -1;
                    } catch (IllegalStateException e2) {
                        this.owner.logger.error("updateRepeatingRequest IllegalStateException " + e2.getMessage(), e2);
                        return -1;
                    } catch (IllegalArgumentException e3) {
                        this.owner.logger.error("updateRepeatingRequest IllegalArgumentException " + e3.getMessage(), e3);
                        return -4;
                    }
                }
            // Kind 2 submits one capture from the same shared builder and uses the same status
            // codes as kind 1; owner and cameraSession are the same object, so this is the same
            // lock.
            case 2:
                Function1 function12 = (Function1) obj;
                function12.getClass();
                synchronized (this.owner.requestLock) {
                    CaptureRequest.Builder builder2 = cameraSession.requestBuilder;
                    if (builder2 == null) {
                        return -2;
                    }
                    CameraCaptureSession cameraCaptureSession2 = cameraSession.generationController.getSession();
                    if (cameraCaptureSession2 == null) {
                        return -2;
                    }
                    Handler handler2 = cameraSession.handler;
                    if (handler2 == null) {
                        return -2;
                    }
                    try {
                        CaptureRequest build;
                        try {
                            function12.invoke(builder2);
                            build = builder2.build();
                        } finally {
                            // The triggers are one-shot: clear them even when building fails.
                            builder2.set(CaptureRequest.CONTROL_AF_TRIGGER, 0);
                            builder2.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, 0);
                        }
                        // The built request still carries any trigger the caller set, because it
                        // was built before the reset, while the next request built from this
                        // builder carries neither trigger.
                        cameraCaptureSession2.capture(build, new GenerationCaptureCallback(cameraSession, cameraSession.generationController.getCurrentGeneration()), handler2);
                        return 0;
                    } catch (CameraAccessException e4) {
                        this.owner.logger.error("captureSingleRequest CameraAccessException " + e4.getMessage(), e4);
                        return -1;
                    } catch (IllegalStateException e6) {
                        this.owner.logger.error("captureSingleRequest IllegalStateException " + e6.getMessage(), e6);
                        return -1;
                    } catch (IllegalArgumentException e5) {
                        this.owner.logger.error("captureSingleRequest IllegalArgumentException " + e5.getMessage(), e5);
                        return -4;
                    }
                }
            // Kind 3 runs when the device opens and returns Boolean.TRUE only when capture was
            // started.
            case 3:
                ((CameraDevice) obj).getClass();
                boolean z = true;
                Surface surface;
                // Rejects when the session is released, is not meant to start, or has no usable
                // output. Pixel input has the YUV reader as its output; otherwise the input
                // surface must be non-null and valid.
                if (cameraSession.released || !cameraSession.running || (!cameraSession.pixelInput && ((surface = cameraSession.inputSurface) == null || !surface.isValid()))) {
                    cameraSession.logger.warn("onOpened rejected released=" + cameraSession.released + " running=" + cameraSession.running);
                    // Pass through the state lock before re-reading the flags.
                    synchronized (cameraSession.stateLock) {
                    }
                    // z stays true only when released is false and running is true, that is,
                    // when the rejection came from a missing output; only that case is reported as
                    // ERROR, and other rejections return false without a state change.
                    if (cameraSession.released || !cameraSession.running) {
                        z = false;
                    }
                    if (z) {
                        cameraSession.setState(CameraCaptureState.ERROR);
                    }
                    return Boolean.FALSE;
                }
                cameraSession.listener.onCameraOpened();
                // The capture session is built for the session's current config.
                cameraSession.startCaptureSession();
                return Boolean.TRUE;
            // Kind 4 fails any pending future with the error message and clears it so it cannot be
            // completed twice, then releases resources, notifies the listener and ends in STOPPED.
            case 4:
                CameraError cameraError = (CameraError) obj;
                cameraError.getClass();
                CompletableFuture completableFuture = cameraSession.startFuture;
                if (completableFuture != null) {
                    completableFuture.completeExceptionally(new IllegalStateException(cameraError.getMessage()));
                }
                cameraSession.startFuture = null;
                CameraSession.releaseResources(cameraSession, 7);
                cameraSession.listener.onCameraError(cameraError);
                cameraSession.setState(CameraCaptureState.STOPPED);
                return Unit.INSTANCE;
            // Kind 5 does the same release and notification as kind 4 without touching the pending
            // future, and ends in ERROR instead of STOPPED.
            case 5:
                CameraError cameraError2 = (CameraError) obj;
                cameraError2.getClass();
                CameraSession.releaseResources(cameraSession, 7);
                cameraSession.listener.onCameraError(cameraError2);
                cameraSession.setState(CameraCaptureState.ERROR);
                return Unit.INSTANCE;
            // Kind 6 only reports the error and leaves resources and state unchanged.
            case 6:
                CameraError cameraError3 = (CameraError) obj;
                cameraError3.getClass();
                cameraSession.listener.onCameraError(cameraError3);
                return Unit.INSTANCE;
            // Kind 7 ignores the exception's content and only moves the session to ERROR.
            case 7:
                ((Exception) obj).getClass();
                cameraSession.setState(CameraCaptureState.ERROR);
                return Unit.INSTANCE;
            case 8:
                Rect rect = (Rect) obj;
                rect.getClass();
                cameraSession.listener.onFocusAreaChanged(rect);
                return Unit.INSTANCE;
            // Every kind not matched above, including negative values, lands here and reports the
            // region.
            default:
                Rect rect2 = (Rect) obj;
                rect2.getClass();
                cameraSession.listener.onExposureAreaChanged(rect2);
                return Unit.INSTANCE;
        }
    }
}
