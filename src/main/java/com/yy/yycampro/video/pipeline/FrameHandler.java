/*
 * Continues an input switch once a preceding Unit-valued step completes. It seeks the pipeline's
 * input to a time no earlier than visibleFromNs and chains a compose step that uses the prepared
 * frame. It then hands the resulting future to the session's observe, together with a FrameStep
 * that carries the switch, the video info and the token onward.
 */
package com.yy.yycampro.video.pipeline;

import java.util.concurrent.CompletableFuture;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import unnamed.CommonHelpers;
import unnamed.ComposeFunction;
import unnamed.FrameComposeStep;
import unnamed.PreparedVideoFrame;
import unnamed.VideoInputToken;
import unnamed.VideoSourceInfo;

public final class FrameHandler implements Function1 {
    public final DefaultVideoSession session;
    public final DefaultVideoSession.PendingSwitch pending;
    public final VideoInputToken token;
    public final long visibleFromNs;
    public final PreparedVideoFrame prepared;
    public final VideoSourceInfo videoInfo;

    public FrameHandler(DefaultVideoSession session, DefaultVideoSession.PendingSwitch pending, VideoInputToken token, long visibleFromNs, PreparedVideoFrame prepared, VideoSourceInfo videoInfo) {
        this.session = session;
        this.pending = pending;
        this.token = token;
        this.visibleFromNs = visibleFromNs;
        this.prepared = prepared;
        this.videoInfo = videoInfo;
    }

    @Override
    public final Object invoke(Object obj) {
        DefaultVideoSession defaultVideoSession = this.session;
        VideoInputToken videoInputToken = this.token;
        long visibleFromNs = this.visibleFromNs;
        ((Unit) obj).getClass();
        CompletableFuture completableFuture;
        try {
            // The seek target is the later of the session clock and visibleFromNs. For example,
            // clock 1,000 and visibleFromNs 1,500 seek to 1,500.
            completableFuture = defaultVideoSession.pipeline.seek(videoInputToken, Math.max(((Number) defaultVideoSession.timeSupplier.invoke()).longValue(), visibleFromNs));
        } catch (Throwable th) {
            // A synchronous throw from seek or from the time supplier becomes a failed future, so
            // the failure still flows through observe instead of escaping this callback.
            completableFuture = CommonHelpers.failedFuture(th);
        }
        FrameComposeStep composeStep = new FrameComposeStep(defaultVideoSession, 11, videoInputToken, this.prepared);
        // The compose step runs only after the seek succeeds. A failed seek skips it and carries
        // the error forward.
        CompletableFuture preparedFuture = completableFuture.thenCompose(new ComposeFunction(10, composeStep));
        preparedFuture.getClass();
        DefaultVideoSession.PendingSwitch pendingSwitch = this.pending;
        defaultVideoSession.observe(pendingSwitch, preparedFuture, new FrameStep(pendingSwitch, defaultVideoSession, this.videoInfo, videoInputToken));
        return Unit.INSTANCE;
    }
}
