/*
 * A Function0 that, when invoked, checks a CameraSession before starting capture. The session must
 * not be released, the token must still match startToken, and any earlier stop must have completed
 * normally. The chosen input mode must also fit. It then stores the future and surface on the
 * session, marks the session started, sets STARTING and opens the session's cameraId. Every rejection,
 * and any thrown error, completes the supplied future exceptionally, and invoke always returns
 * Unit.
 */
package unnamed;

import android.view.Surface;

import com.yy.yycampro.camera.api.CameraCaptureState;
import com.yy.yycampro.camera.impl.capture.CameraSession;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

// Validates the session state and begins opening the camera; any failure completes the start future exceptionally.
public final class CameraStartTask implements Function0 {
    public final CameraSession session;
    /**
     * This is the start token captured when the task was created. If it differs from
     * session.startToken at run time, the task reports a CancellationException instead of
     * starting.
     */
    public final long token;
    public final CompletableFuture future;
    /**
     * When true, pixel input uses the session's reserved YUV reader and surface must be null. When
     * false, surface must be non-null and valid.
     */
    public final boolean pixelInput;
    public final Surface surface;

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        CameraSession session = this.session;
        long token = this.token;
        boolean pixelInput = this.pixelInput;
        Surface surface = this.surface;
        CompletableFuture future = this.future;
        try {
            if (!session.released) {
                if (token == session.startToken) {
                    CompletableFuture stopFuture = session.stopFuture;
                    // A recorded stop blocks the start unless its future is done and did not fail.
                    // A pending or failed stop is rejected as "is stopping".
                    if (stopFuture == null || (stopFuture.isDone() && !stopFuture.isCompletedExceptionally())) {
                        if (pixelInput) {
                            // Pixel input is accepted only with a reserved YUV reader and a null
                            // surface. A supplied surface is rejected here.
                            if (session.getYuvStreamReserved() && surface == null) {
                                // The flag is written before the started check, so it changes even
                                // when this start is then rejected as already started.
                                session.pixelInput = true;
                                // The running guard stops a second start: a later call gets
                                // IllegalStateException while this session stays started.
                                if (!session.running) {
                                    session.startFuture = future;
                                    session.inputSurface = surface;
                                    session.running = true;
                                    session.setState(CameraCaptureState.STARTING);
                                    // Release, token and running are read again after setState. If
                                    // any of them has changed, the future is cancelled instead of
                                    // the camera being opened.
                                    if (!session.released && token == session.startToken && session.running) {
                                        session.openCamera(session.cameraId);
                                    } else {
                                        future.completeExceptionally(new CancellationException("Camera2 start stopped"));
                                    }
                                } else {
                                    future.completeExceptionally(new IllegalStateException("Camera2 source already started"));
                                }
                            } else {
                                future.completeExceptionally(new IllegalStateException("Input Surface invalid or pixel input has no reserved YUV reader"));
                            }
                        } else if (surface != null && surface.isValid()) {
                            session.pixelInput = false;
                            if (!session.running) {
                                session.startFuture = future;
                                session.inputSurface = surface;
                                session.running = true;
                                session.setState(CameraCaptureState.STARTING);
                                if (!session.released && token == session.startToken && session.running) {
                                    session.openCamera(session.cameraId);
                                } else {
                                    future.completeExceptionally(new CancellationException("Camera2 start stopped"));
                                }
                            } else {
                                future.completeExceptionally(new IllegalStateException("Camera2 source already started"));
                            }
                        } else {
                            future.completeExceptionally(new IllegalStateException("Input Surface invalid or pixel input has no reserved YUV reader"));
                        }
                    } else {
                        future.completeExceptionally(new IllegalStateException("Camera2 source is stopping"));
                    }
                } else {
                    future.completeExceptionally(new CancellationException("Camera2 start stopped"));
                }
            } else {
                future.completeExceptionally(new IllegalStateException("Camera2 source released"));
            }
        } catch (Throwable th) {
            future.completeExceptionally(th);
        }
        return Unit.INSTANCE;
    }

    public CameraStartTask(CameraSession session, long token, boolean pixelInput, Surface surface, CompletableFuture future) {
        this.session = session;
        this.token = token;
        this.future = future;
        this.pixelInput = pixelInput;
        this.surface = surface;
    }
}
