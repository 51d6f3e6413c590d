/*
 * Schedules a one-shot render of an input's last processed frame at a target time. It looks up the
 * active input port for the token and refuses when the port is flushing, already has a frame
 * request, or has no rendered frame yet. Otherwise it records the request, schedules a
 * FrameRenderTask on the GL executor and attaches a SubmitCompletion to the scheduled
 * future. It returns the future produced by whenComplete.
 */
package com.yy.yycampro.video.pipeline;

import java.util.concurrent.CompletableFuture;

import kotlin.jvm.functions.Function0;
import kotlin.ranges.RangesKt;

import unnamed.CompletionAdapter;
import unnamed.MultiListener;
import unnamed.VideoInputToken;
import unnamed.WebViewAction;

public final class SnapshotRequestTask implements Function0 {
    public final VideoGlPipeline pipeline;
    public final VideoInputToken token;
    public final CompletableFuture request;
    public final long targetTimeNs;

    public SnapshotRequestTask(VideoGlPipeline pipeline, VideoInputToken token, CompletableFuture request, long targetTimeNs) {
        this.pipeline = pipeline;
        this.token = token;
        this.request = request;
        this.targetTimeNs = targetTimeNs;
    }

    @Override
    public final Object invoke() {
        VideoGlPipeline videoGlPipeline = this.pipeline;
        VideoInputToken videoInputToken = this.token;
        VideoGlPipeline.InputPort activeInput = videoGlPipeline.findActiveInput(videoInputToken);
        // Each port holds at most one outstanding request. A second request while frameRequest is
        // set goes to throwIllegalState instead of being queued.
        if (!activeInput.flushing && activeInput.frameRequest == null) {
            if (activeInput.lastRendered != null) {
                CompletableFuture request = this.request;
                activeInput.pendingSubmit = request;
                long targetTimeNs = this.targetTimeNs;
                FrameRenderTask renderRequestedFrameTask = new FrameRenderTask(activeInput, videoGlPipeline, videoInputToken, targetTimeNs, request);
                // Delay until the target time, converted from nanoseconds to milliseconds.
                long delayMs = RangesKt.coerceAtLeast(targetTimeNs - ((Number) videoGlPipeline.timeSource.invoke()).longValue(), 0L) / 1000000L;
                // frameRequest and scheduledFuture are stored on the port, which is what makes the
                // guard above reject repeat requests.
                activeInput.frameRequest = renderRequestedFrameTask;
                CompletableFuture scheduledFuture = activeInput.scheduledFuture = videoGlPipeline.glExecutor.submitDelayed(delayMs, new WebViewAction(renderRequestedFrameTask, 0)::invoke);
                SubmitCompletion submitCompletion = new SubmitCompletion(1, activeInput, request);
                // SubmitCompletion receives the port and the same request, so the outcome of the
                // scheduled render is tied back to the caller's future.
                return scheduledFuture.whenComplete(new CompletionAdapter(4, submitCompletion));
            }
            MultiListener.throwIllegalState("目标源尚无有效处理画面");
            return null;
        }
        MultiListener.throwIllegalState("目标输入已提交或正在提交");
        return null;
    }
}
