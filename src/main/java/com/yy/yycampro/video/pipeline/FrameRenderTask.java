/*
 * Switches the pipeline's output to one input on its EGL context. It draws the preview target into
 * the output framebuffer, makes the input's last rendered frame the pending output frame, restarts
 * frame timing and completes the result with the render time. Any failure completes the result
 * exceptionally with the wrapped error and reports it as a frame error for the key.
 */
package com.yy.yycampro.video.pipeline;

import android.util.Size;

import com.yy.yycampro.egl.core.GlBlitter;
import com.yy.yycampro.egl.core.GlFramebuffer;
import com.yy.yycampro.egl.core.GlScaleMode;
import com.yy.yycampro.video.api.VideoFailureReason;
import com.yy.yycampro.video.api.VideoSessionException;

import java.util.concurrent.CompletableFuture;

import unnamed.VideoInputToken;

/** 将输入暂存的帧绘制到输出，切换为当前源并完成结果。 */
public final class FrameRenderTask implements Runnable {
    public final VideoGlPipeline.InputPort input;
    public final VideoGlPipeline session;
    public final VideoInputToken key;
    public final long minTime;
    public final CompletableFuture result;

    public FrameRenderTask(VideoGlPipeline.InputPort input, VideoGlPipeline session, VideoInputToken key, long j, CompletableFuture result) {
        this.input = input;
        this.session = session;
        this.key = key;
        this.minTime = j;
        this.result = result;
    }


    @Override
    public final void run() {
        VideoGlPipeline.InputPort input = this.input;
        VideoGlPipeline p = this.session;
        VideoInputToken key = this.key;
        long minTimeNs = this.minTime;
        CompletableFuture result = this.result;
        // Cleared before any check, so the request is gone even when this run fails.
        input.frameRequest = null;
        try {
            if (p.released.get()) {
                throw new VideoSessionException(VideoFailureReason.RELEASED, "管线已释放");
            }
            // The key must still resolve to this exact input; if it was replaced, the switch
            // fails.
            if (p.findActiveInput(key) != input) {
                throw new IllegalStateException("目标输入已替换");
            }
            if (!p.eglContext.makePbufferCurrent()) {
                throw new IllegalStateException("Check failed.");
            }
            // The input must already have a rendered frame to hand over; without one the switch
            // fails.
            VideoGlPipeline.RenderedFrame rendered = input.lastRendered;
            if (rendered == null) {
                throw new IllegalStateException("Required value was null.");
            }
            p.ensurePreviewTarget(new Size(p.config.getWidth(), p.config.getHeight()));
            VideoGlPipeline.resetGlState();
            GlFramebuffer glFramebuffer = p.outputTarget;
            glFramebuffer.bindViewport(p.config.getWidth(), p.config.getHeight());
            GlBlitter glBlitter = p.frameDrawer;
            GlFramebuffer glFramebuffer2 = p.previewTarget;
            // Source and destination sizes are both the configured output size, so the preview
            // texture is copied full frame under STRETCH.
            glBlitter.draw(glFramebuffer2.getTexture(), p.config.getWidth(), p.config.getHeight(), p.config.getWidth(), p.config.getHeight(), null, GlScaleMode.STRETCH);
            // The preview target is released right after its last use in the draw.
            p.releasePreviewTarget();
            input.lastRendered = null;
            input.flushing = true;
            p.pendingFrame = rendered;
            p.holdingTransition = false;
            // sourceSeq marks a new source, and the scheduler reset makes pacing start from this
            // frame.
            p.sourceSeq++;
            FrameScheduler scheduler = p.frameScheduler;
            scheduler.frameCount = 0;
            scheduler.anchorTime = null;
            scheduler.lastTime = null;
            // The requested time is never earlier than minTime. For example, minTime 2000 with the
            // clock at 1500 passes 2000, and with the clock at 2500 passes 2500. A null result
            // fails the switch.
            Number nextRenderTime = p.tryRenderOutput(Math.max(minTimeNs, ((Number) p.timeSource.invoke()).longValue()));
            if (nextRenderTime == null) {
                throw new IllegalStateException("Required value was null.");
            }
            long renderTimeNs = nextRenderTime.longValue();
            p.timestampMapper.bind(renderTimeNs, rendered.identity);
            // The queued tick is removed before scheduling, so only one tick stays pending.
            p.glExecutor.getGlHandler().removeCallbacks(p.scheduledTick);
            p.scheduleNextTick();
            // The result completes only after timing is recorded and the next tick is scheduled.
            result.complete(Long.valueOf(renderTimeNs));
        } catch (Throwable failure) {
            Throwable wrappedFailure = p.wrapError(failure);
            result.completeExceptionally(wrappedFailure);
            p.handleFrameError(key, wrappedFailure);
        }
    }
}
