/*
 * Runnable that finishes one of two startup steps, chosen by the constructor that built it. Kind 0
 * completes a screen capture start: after an earlier error, or any failure binding the preview, it
 * fails the future and aborts capture for that session. Otherwise it chains the async api start, a
 * video-source step and a completion handler. Kind 1 forwards all stored values to
 * ThunderImpl.onRootInitWithContext. The generic fields hold different types per kind, so run
 * casts them by kind.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.pelmezo.livesdk.ThunderVideoCanvas;
import com.yy.yycampro.home.impl.camera.HostRootReplacementGate;
import com.yy.yycampro.home.impl.thunder.IThunderApi;
import com.yy.yycampro.home.impl.thunder.ThunderImpl;
import com.yy.yycampro.home.main.screenrecord.ScreenCaptureService;
import com.yy.yycampro.home.main.screenrecord.ThunderScreenRecordCompositeVideoSource;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

import kotlin.Unit;

public final class ScreenRecordStartTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object service;
    public final Throwable error;
    public final long sessionId;
    public final Object source;
    public final Object dependency;

    /**
     * Kind 1 stores the ThunderImpl as target, the permit as service, the init token as source and
     * the context as dependency.
     */
    public ScreenRecordStartTask(long j, ThunderImpl thunderImpl, Throwable th, HostRootReplacementGate.Permit permit, RootInitToken rootInitToken, Context context) {
        this.kind = 1;
        this.sessionId = j;
        this.target = thunderImpl;
        this.error = th;
        this.service = permit;
        this.source = rootInitToken;
        this.dependency = context;
    }

    /**
     * Kind 0 stores the result future as target, the capture service as service, the video source
     * as source and the api as dependency. th is the failure of the preceding step, or null on
     * success.
     */
    public ScreenRecordStartTask(Throwable th, CompletableFuture completableFuture, ScreenCaptureService screenCaptureService, long j, ThunderScreenRecordCompositeVideoSource thunderScreenRecordCompositeVideoSource, IThunderApi iThunderApi) {
        this.kind = 0;
        this.error = th;
        this.target = completableFuture;
        this.service = screenCaptureService;
        this.sessionId = j;
        this.source = thunderScreenRecordCompositeVideoSource;
        this.dependency = iThunderApi;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        Object obj = this.dependency;
        Object obj2 = this.source;
        Object obj3 = this.service;
        Object obj4 = this.target;
        long j = this.sessionId;
        Throwable th = this.error;
        switch (i) {
            case 0: {
                CompletableFuture future = (CompletableFuture) obj4;
                ScreenCaptureService captureService = (ScreenCaptureService) obj3;
                ThunderScreenRecordCompositeVideoSource videoSource = (ThunderScreenRecordCompositeVideoSource) obj2;
                IThunderApi api = (IThunderApi) obj;
                if (th != null) {
                    // The executor read here has no effect.
                    ExecutorService executor = ScreenCaptureService.captureExecutor;
                    // The caller's future gets the upstream error, and the session is aborted with
                    // an override-install-failed reason.
                    future.completeExceptionally(th);
                    captureService.abortCapture(j, "override-install-failed");
                } else {
                    // The video source is stored on the service even when the session turns out to
                    // be no longer active.
                    captureService.videoSource = videoSource;
                    // A stale session id, or a service that is stopping or destroyed, skips the
                    // start and completes the future normally with Unit rather than failing it.
                    if (captureService.isActiveSession(j) && !captureService.stopping && !captureService.destroyed) {
                        try {
                            Context applicationContext = captureService.getApplicationContext();
                            View thunderPreviewView = api.getThunderPreviewView(applicationContext);
                            Integer result = api.setLocalVideoCanvas(new ThunderVideoCanvas(thunderPreviewView, 2,
                                    "0"));
                            // A null or non-zero result from binding the canvas counts as failure.
                            // It is thrown so the catch below fails the future and aborts the
                            // session.
                            if (result == null || result.intValue() != 0) {
                                throw new IllegalStateException("\u5f55\u5c4f\u9884\u89c8\u7ed1\u5b9a\u5931\u8d25");
                            }
                            // In the same way, any non-zero scale-mode result aborts the start.
                            if (api.setLocalCanvasScaleMode(0) != 0) {
                                throw new IllegalStateException("\u5f55\u5c4f\u9884\u89c8\u7f29\u653e\u5931\u8d25");
                            }
                            // The api start runs on the capture executor. Only after it completes
                            // does thenCompose run the video-source step. whenComplete then hands
                            // the outcome to the completion, which holds the service, the future
                            // and the session id.
                            CompletableFuture startFuture = CompletableFuture.runAsync(new ThunderApiTask(api, 27),
                                    ScreenCaptureService.captureExecutor);
                            VideoSourceStep step = new VideoSourceStep(videoSource, 8);
                            CompletableFuture composedFuture = startFuture.thenCompose(new ComposeFunctionAdapter(9, step));
                            ScreenCaptureCompletion completion = new ScreenCaptureCompletion(captureService, future, j);
                            composedFuture.whenComplete(new CompletionAdapter(13, completion));
                        } catch (Throwable e) {
                            future.completeExceptionally(e);
                            captureService.abortCapture(j, "pipeline-start-failed");
                        }
                    } else {
                        future.complete(Unit.INSTANCE);
                    }
                }
                return;
            }
            default:
                ThunderImpl.onRootInitWithContext(j, (ThunderImpl) obj4, th, (HostRootReplacementGate.Permit) obj3, (RootInitToken) obj2, (Context) obj);
                return;
        }
    }
}
