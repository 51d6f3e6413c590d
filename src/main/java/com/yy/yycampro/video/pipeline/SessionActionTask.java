/*
 * Runs one of several switch-related session steps chosen by kind, all against the same session
 * and pending switch. Kinds 0 and 5 start chained asynchronous work and register it with observe.
 * Kinds 1 and 2 return a future to the caller. Kinds 3 and 4 change session state directly and
 * return Unit. Any synchronous throw from a started operation becomes a failed future, so it
 * reaches the same observers.
 */
package com.yy.yycampro.video.pipeline;

import com.yy.yycampro.video.api.VideoFailureReason;

import java.util.concurrent.CompletableFuture;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import unnamed.CommonHelpers;

public final class SessionActionTask implements Function0 {
    public final int kind;
    public final DefaultVideoSession session;
    public final DefaultVideoSession.PendingSwitch pending;

    public SessionActionTask(DefaultVideoSession session, DefaultVideoSession.PendingSwitch pending, int kind) {
        this.kind = kind;
        this.session = session;
        this.pending = pending;
    }

    @Override
    public final Object invoke() {
        CompletableFuture completableFuture;
        switch (this.kind) {
            case 0:
                DefaultVideoSession defaultVideoSession = this.session;
                DefaultVideoSession.PendingSwitch pendingSwitch = this.pending;
                // openGate is only null-checked through getClass before fail is invoked.
                defaultVideoSession.openGate.getClass();
                // Before resolution starts, fail receives the pending switch, 60000L, OPEN_FAILED
                // and a message. The resolve result is then observed by an InputSwitchCallback
                // whose applyNow is true.
                defaultVideoSession.fail(pendingSwitch, 60000L, VideoFailureReason.OPEN_FAILED, "输入源准备超时");
                try {
                    completableFuture = pendingSwitch.key.resolve(pendingSwitch.sourceSpec);
                } catch (Throwable th) {
                    completableFuture = CommonHelpers.failedFuture(th);
                }
                defaultVideoSession.observe(pendingSwitch, completableFuture, new InputSwitchCallback(pendingSwitch, defaultVideoSession, true));
                return Unit.INSTANCE;
            case 1:
                DefaultVideoSession defaultVideoSession2 = this.session;
                DefaultVideoSession.PendingSwitch pendingSwitch2 = this.pending;
                // Kind 1 starts cache-key resolution and the loader's load side by side and
                // returns their combined future.
                CompletableFuture resolveCacheKey = defaultVideoSession2.resolveCacheKey(pendingSwitch2.key);
                CompletableFuture loadFuture;
                try {
                    loadFuture = defaultVideoSession2.sourceLoader.load(pendingSwitch2.key);
                } catch (Throwable th2) {
                    loadFuture = CommonHelpers.failedFuture(th2);
                }
                return defaultVideoSession2.combineFutures(resolveCacheKey, loadFuture);
            case 2:
                // Kind 2 returns the session's frame preparation for the switch key directly.
                return this.session.prepareFrame(this.pending.key);
            case 3:
                DefaultVideoSession defaultVideoSession3 = this.session;
                DefaultVideoSession.PendingSwitch pendingSwitch3 = this.pending;
                // Kind 3 rejects with CANCELLED only if this switch is still the active one; a
                // switch that has already been replaced is left alone.
                if (defaultVideoSession3.activeSwitch == pendingSwitch3) {
                    defaultVideoSession3.reject(pendingSwitch3, DefaultVideoSession.failure(VideoFailureReason.CANCELLED, "切源已取消"));
                }
                return Unit.INSTANCE;
            case 4:
                DefaultVideoSession defaultVideoSession4 = this.session;
                // Kind 4 drops the switch from pendingSwitches; removing one that is absent has no
                // effect.
                defaultVideoSession4.pendingSwitches.remove(this.pending);
                return Unit.INSTANCE;
            default:
                DefaultVideoSession defaultVideoSession5 = this.session;
                DefaultVideoSession.PendingSwitch pendingSwitch4 = this.pending;
                // Any other kind, including the 5 used by the deferred path, completes the switch
                // at once when no processor change is pending. Otherwise it pushes the new
                // processor and completes only when ProcessorAttachCallback runs.
                DefaultVideoSession.ProcessorChange processorChange = pendingSwitch4.processorChange;
                if (processorChange == null) {
                    defaultVideoSession5.completeSwitch(pendingSwitch4);
                } else {
                    try {
                        completableFuture = defaultVideoSession5.pipeline.setProcessor(processorChange.processor);
                    } catch (Throwable th3) {
                        completableFuture = CommonHelpers.failedFuture(th3);
                    }
                    defaultVideoSession5.observe(pendingSwitch4, completableFuture, new ProcessorAttachCallback(defaultVideoSession5, processorChange, pendingSwitch4));
                }
                return Unit.INSTANCE;
        }
    }
}
