/*
 * A two-stage runnable that rebuilds the screen-capture video source for one session. Stage 0,
 * from the first constructor, checks that the session is still live and that the config generation
 * has not changed, then closes the current source and, once the close finishes, posts stage 1 to
 * the main thread with the close's error. Stage 1, from the second constructor, builds a composite
 * video source from the projection, size and display metrics, stores it on the service and
 * attaches it through the API, whose outcome EncoderStartCompletion settles. Every path settles the shared
 * future: normally with Unit when the work is stale or skipped or the attach succeeds, or
 * exceptionally when a step fails, and in that case the session's capture is also stopped with a
 * reason.
 */
package unnamed;

import android.media.projection.MediaProjection;
import android.util.DisplayMetrics;

import com.yy.yycampro.home.impl.thunder.IThunderApi;
import com.yy.yycampro.home.impl.thunder.texture.api.TextureFrameFacade;
import com.yy.yycampro.home.main.screenrecord.EncoderStartCompletion;
import com.yy.yycampro.home.main.screenrecord.ScreenCaptureService;
import com.yy.yycampro.home.main.screenrecord.ThunderScreenRecordCompositeVideoSource;

import java.util.concurrent.CompletableFuture;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.ranges.RangesKt;

public final class SourceSetupTask implements Runnable {
    // 0：关闭旧 source 后再替换；1：创建并设置新 source
    public final int stage;
    public final ScreenCaptureService service;
    public final long sessionId;
    public final CompletableFuture future;
    public final Throwable error;
    public final long generation;
    public final MediaProjection projection;
    public final Pair size;
    public final DisplayMetrics metrics;
    public final ScreenRecordConfig config;
    public final IThunderApi api;

    /**
     * Stage 0 constructor. A non-null error makes the run fail the session with
     * "previous-config-failed" instead of closing anything.
     */
    public SourceSetupTask(ScreenCaptureService service, long sessionId, CompletableFuture future, Throwable error,
            long generation, MediaProjection projection, Pair size, DisplayMetrics metrics, ScreenRecordConfig config,
            IThunderApi api) {
        stage = 0;
        this.service = service;
        this.sessionId = sessionId;
        this.future = future;
        this.error = error;
        this.generation = generation;
        this.projection = projection;
        this.size = size;
        this.metrics = metrics;
        this.config = config;
        this.api = api;
    }

    @Override
    public final void run() {
        switch (stage) {
            case 0:
                {
                    // If the session is no longer active, or the service is stopping or released,
                    // there is nothing to replace, and the future completes normally.
                    if (service.isCurrentSession(sessionId) && !service.getStopping() && !service.getDestroyed()) {
                        if (error != null) {
                            future.completeExceptionally(error);
                            service.stopCapture(sessionId, "previous-config-failed");
                        } else if (generation != service.getGeneration()) {
                            // 配置已更新，本次替换作废
                            future.complete(Unit.INSTANCE);
                        } else {
                            // whenComplete fires on both success and failure, so the replace
                            // action runs only after the close has finished, whatever its outcome.
                            CompletableFuture closeFuture = service.closeVideoSource(sessionId);
                            closeFuture.whenComplete((result, closeError) -> service.getMainHandler().post(
                                    new SourceSetupTask((Throwable) closeError, future, service, sessionId, generation,
                                            projection, size, metrics, config, api)));
                        }
                    } else {
                        future.complete(Unit.INSTANCE);
                    }
                    return;
                }
            default:
                {
                    // In stage 1 the error is checked before liveness, so a failed step fails the
                    // session even if the session has since gone stale.
                    if (error != null) {
                        future.completeExceptionally(error);
                        service.stopCapture(sessionId, "source-replace-failed");
                        return;
                    }
                    // The generation is checked again here because the config may have changed
                    // while the old source was closing.
                    if (service.isCurrentSession(sessionId) && !service.getStopping() && !service.getDestroyed()
                            && generation == service.getGeneration()) {
                        try {
                            int width = ((Number) size.getFirst()).intValue();
                            int height = ((Number) size.getSecond()).intValue();
                            // Density is raised to at least 320. For example, a 240 dpi display
                            // uses 320, while a 480 dpi display keeps 480.
                            int densityDpi = RangesKt.coerceAtLeast(metrics.densityDpi, 320);
                            int configuredRate = config.getFps();
                            // 未配置帧率时默认 30
                            int frameRate = configuredRate > 0 ? configuredRate : 30;
                            TextureFrameFacade facade = TextureFrameFacade.Companion.getInstance();
                            ThunderScreenRecordCompositeVideoSource source = new ThunderScreenRecordCompositeVideoSource(
                                    projection, width, height, densityDpi, frameRate, facade);
                            // The service holds the new source before the API attach has
                            // completed.
                            service.setVideoSource(source);
                            CompletableFuture setFuture = api.setCustomVideoSourceAsync(source, null);
                            // The attach outcome settles the start on the main thread: ready on success,
                            // the session stopped on failure.
                            setFuture.whenComplete((result, attachError) -> service.getMainHandler().post(
                                    new EncoderStartCompletion((Throwable) attachError, future, service, sessionId)));
                        } catch (Throwable t) {
                            future.completeExceptionally(t);
                            service.stopCapture(sessionId, "source-create-failed");
                        }
                        return;
                    }
                    future.complete(Unit.INSTANCE);
                    return;
                }
        }
    }

    /**
     * Stage 1 constructor; its parameter order differs from the stage 0 constructor, and that
     * difference is what separates the two overloads.
     */
    public SourceSetupTask(Throwable error, CompletableFuture future, ScreenCaptureService service, long sessionId,
            long generation, MediaProjection projection, Pair size, DisplayMetrics metrics, ScreenRecordConfig config,
            IThunderApi api) {
        stage = 1;
        this.error = error;
        this.future = future;
        this.service = service;
        this.sessionId = sessionId;
        this.generation = generation;
        this.projection = projection;
        this.size = size;
        this.metrics = metrics;
        this.config = config;
        this.api = api;
    }
}
