/*
 * Handles two consecutive results of an input switch, with the constructor deciding which. Kind 0
 * receives the resolved VideoSourceInfo and rejects the switch as UNSUPPORTED when the request
 * needs same-frame output but the source lacks exact NV21 support. Otherwise it stores the info,
 * asks the loader to configure the key and observes that with a kind 1 callback. Kind 1 runs after
 * configuration. When applyNow is false it defers the final step to the session. Otherwise it
 * completes the switch, first pushing and awaiting a new processor if one is pending.
 */
package com.yy.yycampro.video.pipeline;

import com.yy.yycampro.video.api.VideoFailureReason;

import java.util.concurrent.CompletableFuture;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import unnamed.CommonHelpers;
import unnamed.VideoSourceInfo;

public final class InputSwitchCallback implements Function1 {
    public final int kind;
    public final DefaultVideoSession.PendingSwitch pending;
    public final DefaultVideoSession session;
    public final boolean applyNow;

    /**
     * Builds kind 0, while the boolean-first constructor builds kind 1, so argument order alone
     * picks the stage.
     */
    public InputSwitchCallback(DefaultVideoSession.PendingSwitch pending, DefaultVideoSession session, boolean applyNow) {
        this.kind = 0;
        this.pending = pending;
        this.session = session;
        this.applyNow = applyNow;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.kind;
        boolean z = this.applyNow;
        DefaultVideoSession defaultVideoSession = this.session;
        DefaultVideoSession.PendingSwitch pendingSwitch = this.pending;
        if (i == 0) {
            VideoSourceInfo videoSourceInfo = (VideoSourceInfo) obj;
            videoSourceInfo.getClass();
            // Only sameFrame requests need exactNv21Supported; all other requests pass this check.
            if (pendingSwitch.sourceSpec.sameFrame && !videoSourceInfo.exactNv21Supported) {
                defaultVideoSession.reject(pendingSwitch, DefaultVideoSession.failure(VideoFailureReason.UNSUPPORTED, "输入源不能提供同帧 NV21"));
            } else {
                // videoInfo is stored before configure, so later steps of the switch can read it.
                pendingSwitch.videoInfo = videoSourceInfo;
                CompletableFuture completableFuture;
                try {
                    completableFuture = defaultVideoSession.sourceLoader.configure(pendingSwitch.key, videoSourceInfo);
                } catch (Throwable th) {
                    completableFuture = CommonHelpers.failedFuture(th);
                }
                // applyNow is passed unchanged to the kind 1 callback.
                defaultVideoSession.observe(pendingSwitch, completableFuture, new InputSwitchCallback(z, defaultVideoSession, pendingSwitch));
            }
            return Unit.INSTANCE;
        } else {
            ((Unit) obj).getClass();
            if (!z) {
                // A deferred switch finishes later through SessionActionTask kind 5, which repeats
                // the processor-or-complete logic below.
                defaultVideoSession.deferSwitch(pendingSwitch, new SessionActionTask(defaultVideoSession, pendingSwitch, 5));
            } else {
                DefaultVideoSession.ProcessorChange processorChange = pendingSwitch.processorChange;
                if (processorChange == null) {
                    defaultVideoSession.completeSwitch(pendingSwitch);
                } else {
                    CompletableFuture completableFuture;
                    try {
                        completableFuture = defaultVideoSession.pipeline.setProcessor(processorChange.processor);
                    } catch (Throwable th2) {
                        completableFuture = CommonHelpers.failedFuture(th2);
                    }
                    defaultVideoSession.observe(pendingSwitch, completableFuture, new ProcessorAttachCallback(defaultVideoSession, processorChange, pendingSwitch));
                }
            }
            return Unit.INSTANCE;
        }
    }

    public InputSwitchCallback(boolean applyNow, DefaultVideoSession session, DefaultVideoSession.PendingSwitch pending) {
        this.kind = 1;
        this.applyNow = applyNow;
        this.session = session;
        this.pending = pending;
    }
}
