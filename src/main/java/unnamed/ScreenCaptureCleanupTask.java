/*
 * Runnable continuation for a screen-capture video source change that finishes a CompletableFuture
 * for a ScreenCaptureService. The constructor used sets the mode: the one taking the service
 * second selects mode 1, and the one taking the future second selects mode 0. Both modes pass a
 * prior failure straight into the future. On success, mode 0 detaches the secondary source and
 * then hands on to a ScreenCaptureStartContinuation, while mode 1 clears the service's source
 * fields and completes the future.
 */
package unnamed;

import com.yy.yycampro.home.impl.thunder.IThunderApi;
import com.yy.yycampro.home.main.screenrecord.ScreenCaptureService;
import com.yy.yycampro.home.main.screenrecord.ThunderScreenRecordCompositeVideoSource;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

import kotlin.Unit;

public final class ScreenCaptureCleanupTask implements Runnable {
    /**
     * Session the task was created for; it is compared with the service's current session so that
     * stale tasks leave newer sources alone.
     */
    public final long sessionId;
    public final Throwable error;
    public final ScreenCaptureService service;
    public final ThunderScreenRecordCompositeVideoSource videoSource;
    public final CompletableFuture future;
    public final int mode;

    public ScreenCaptureCleanupTask(
            Throwable error,
            ScreenCaptureService service,
            long sessionId,
            ThunderScreenRecordCompositeVideoSource videoSource,
            CompletableFuture future
    ) {
        mode = 1;
        this.error = error;
        this.service = service;
        this.sessionId = sessionId;
        this.videoSource = videoSource;
        this.future = future;
    }

    public ScreenCaptureCleanupTask(
            Throwable error,
            CompletableFuture future,
            ScreenCaptureService service,
            ThunderScreenRecordCompositeVideoSource videoSource,
            long sessionId
    ) {
        mode = 0;
        this.error = error;
        this.future = future;
        this.service = service;
        this.videoSource = videoSource;
        this.sessionId = sessionId;
    }

    @Override
    public void run() {
        Throwable failure = this.error;
        CompletableFuture resultFuture;
        ScreenCaptureService captureService;

        switch (this.mode) {
            case 0: {
                resultFuture = this.future;
                // A failure from the previous step skips all source handling and fails the future
                // with that same Throwable.
                if (failure != null) {
                    ExecutorService executor = ScreenCaptureService.captureExecutor;
                    resultFuture.completeExceptionally(failure);
                } else {
                    CompletableFuture unlinkObject;
                    captureService = this.service;
                    ThunderScreenRecordCompositeVideoSource currentSource = captureService.secondaryVideoSource;
                    ThunderScreenRecordCompositeVideoSource source = this.videoSource;
                    // Detaches only when the service still uses this exact source as its secondary
                    // one; otherwise an already completed future stands in, so the next step runs
                    // at once.
                    if (currentSource == source) {
                        IThunderApi thunderApi = captureService.thunderApi;
                        if (thunderApi == null) {
                            // With no Thunder API the method returns without completing the future
                            // or starting the continuation.
                            MultiListener.throwIllegalState("Required value was null.");
                            return;
                        } else {
                            unlinkObject = thunderApi.setCustomVideoSourceAsync(null, source);
                        }
                    } else {
                        unlinkObject = CompletableFuture.completedFuture(Unit.INSTANCE);
                    }
                    source = this.videoSource;
                    ScreenCaptureStartContinuation msg = new ScreenCaptureStartContinuation(captureService, this.sessionId, source, resultFuture);
                    CompletableFuture cf = unlinkObject;
                    // The continuation runs after the detach finishes, whether it succeeded or
                    // failed, and carries the service, session id, source and result future.
                    cf.whenComplete(new CompletionAction(12, msg));
                }
                return;
            }

            case 1:
            default: {
                resultFuture = this.future;
                if (failure == null) {
                    captureService = this.service;
                    long currentSessionId = captureService.sessionId;
                    long expectedSessionId = this.sessionId;
                    ThunderScreenRecordCompositeVideoSource source = this.videoSource;
                    // Both checks require the session to be unchanged and the field to still hold
                    // this source: with 5 captured and the service now on 6, nothing is cleared,
                    // but the future still completes normally.
                    if (currentSessionId == expectedSessionId && captureService.videoSource == source) {
                        captureService.videoSource = null;
                    }
                    if (currentSessionId == expectedSessionId && captureService.secondaryVideoSource == source) {
                        captureService.secondaryVideoSource = null;
                    }
                    resultFuture.complete(Unit.INSTANCE);
                } else {
                    ExecutorService executor = ScreenCaptureService.captureExecutor;
                    resultFuture.completeExceptionally(failure);
                }
                return;
            }
        }
    }
}
