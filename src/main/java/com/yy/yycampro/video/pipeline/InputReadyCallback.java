/*
 * Continues a switch once the pipeline has prepared a video input. When waitForFirstFrame is set,
 * it binds the input's renderer endpoint to the switch's cache key with a SessionEventRelay.
 * Otherwise it uses a completed future and hands the endpoint straight to the switch's
 * frameFuture, if there is one. Either future is combined with the input's firstFrame future and
 * observed with a FrameStep, so the next step waits for both.
 */
package com.yy.yycampro.video.pipeline;

import java.util.concurrent.CompletableFuture;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import unnamed.CacheKey;
import unnamed.CommonHelpers;
import unnamed.LambdaDispatcher2;
import unnamed.PreparedVideoInput;
import unnamed.ResultMapper;
import unnamed.VideoInputToken;
import unnamed.VideoRenderer;
import unnamed.VideoSourceInfo;

public final class InputReadyCallback implements Function1 {
    public final boolean waitForFirstFrame;
    public final DefaultVideoSession session;
    public final DefaultVideoSession.PendingSwitch pending;
    public final VideoInputToken token;
    public final VideoSourceInfo videoInfo;

    public InputReadyCallback(boolean waitForFirstFrame, DefaultVideoSession session, DefaultVideoSession.PendingSwitch pending, VideoInputToken token, VideoSourceInfo videoInfo) {
        this.waitForFirstFrame = waitForFirstFrame;
        this.session = session;
        this.pending = pending;
        this.token = token;
        this.videoInfo = videoInfo;
    }

    @Override
    public final Object invoke(Object obj) {
        PreparedVideoInput preparedVideoInput = (PreparedVideoInput) obj;
        preparedVideoInput.getClass();
        VideoRenderer videoRenderer = preparedVideoInput.endpoint;
        boolean z = this.waitForFirstFrame;
        DefaultVideoSession defaultVideoSession = this.session;
        DefaultVideoSession.PendingSwitch pendingSwitch = this.pending;
        CompletableFuture completableFuture;
        if (z) {
            try {
                CacheKey cacheKey = pendingSwitch.key;
                // A throw from bind becomes a failed future, so the failure is reported through
                // observe.
                completableFuture = cacheKey.bind(videoRenderer, new SessionEventRelay(defaultVideoSession, cacheKey));
            } catch (Throwable th) {
                completableFuture = CommonHelpers.failedFuture(th);
            }
        } else {
            completableFuture = CompletableFuture.completedFuture(Unit.INSTANCE);
            completableFuture.getClass();
            // frameFuture may be null, in which case the endpoint is not published here.
            CompletableFuture completableFuture2 = pendingSwitch.frameFuture;
            if (completableFuture2 != null) {
                completableFuture2.complete(videoRenderer);
            }
        }
        CompletableFuture firstFrame = preparedVideoInput.firstFrame;
        LambdaDispatcher2 combiner = new LambdaDispatcher2(0);
        // thenCombine completes only when both futures succeed; if either fails, the combined
        // future fails as well.
        CompletableFuture rawFuture = completableFuture.thenCombine(firstFrame, new ResultMapper(6, combiner));
        rawFuture.getClass();
        defaultVideoSession.observe(pendingSwitch, rawFuture, new FrameStep(this.token, defaultVideoSession, pendingSwitch, this.videoInfo));
        return Unit.INSTANCE;
    }
}
