/*
 * Two chained steps that deal with the previously running source before a switch proceeds. Kind 0
 * resolves the running source's cache key, or uses an already-completed future when there is none,
 * and observes it with a kind 1 StageTask. Kind 1 clears session.running, publishes an updated
 * snapshot and prepares the old source's frame if there was one. It then observes that with an
 * ActionCallback that runs nextStage. Both steps receive only a Unit completion signal.
 */
package com.yy.yycampro.video.pipeline;

import java.util.concurrent.CompletableFuture;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.flow.MutableStateFlow;

import unnamed.ActionCallback;
import unnamed.VideoSessionSnapshot;

public final class StageTask implements Function1 {
    public final int kind;
    public final DefaultVideoSession session;
    public final DefaultVideoSession.PendingSwitch pending;
    public final DefaultVideoSession.RunningSource running;
    public final Function0 nextStage;

    public StageTask(DefaultVideoSession session, DefaultVideoSession.PendingSwitch pending, DefaultVideoSession.RunningSource running, Function0 nextStage, int kind) {
        this.kind = kind;
        this.session = session;
        this.pending = pending;
        this.running = running;
        this.nextStage = nextStage;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0: {
                DefaultVideoSession defaultVideoSession2 = this.session;
                DefaultVideoSession.PendingSwitch pendingSwitch2 = this.pending;
                DefaultVideoSession.RunningSource runningSource2 = this.running;
                Function0 function02 = this.nextStage;
                ((Unit) obj).getClass();
                CompletableFuture completableFuture2;
                // A null running source and a null future from resolveCacheKey both fall back to a
                // completed Unit future, so the chain always reaches kind 1.
                if (runningSource2 == null || (completableFuture2 = defaultVideoSession2.resolveCacheKey(runningSource2.source)) == null) {
                    completableFuture2 = CompletableFuture.completedFuture(Unit.INSTANCE);
                    completableFuture2.getClass();
                }
                // The same session, switch, running source and nextStage are carried into the
                // second step.
                defaultVideoSession2.observe(pendingSwitch2, completableFuture2, new StageTask(defaultVideoSession2, pendingSwitch2, runningSource2, function02, 1));
                return Unit.INSTANCE;
            }
            default: {
                DefaultVideoSession defaultVideoSession = this.session;
                DefaultVideoSession.PendingSwitch pendingSwitch = this.pending;
                DefaultVideoSession.RunningSource runningSource = this.running;
                Function0 function0 = this.nextStage;
                ((Unit) obj).getClass();
                // running is cleared before the snapshot update and before the next stage is
                // started.
                defaultVideoSession.running = null;
                MutableStateFlow mutableStateFlow = defaultVideoSession.stateFlow;
                mutableStateFlow.setValue(VideoSessionSnapshot.copy$default((VideoSessionSnapshot) mutableStateFlow.getValue(), null, null, 0L, 0L, null, false, null, null, 1021));
                CompletableFuture completableFuture;
                // With no running source, the next stage is still triggered through observe, using
                // an already-completed future.
                if (runningSource != null) {
                    completableFuture = defaultVideoSession.prepareFrame(runningSource.source);
                } else {
                    completableFuture = CompletableFuture.completedFuture(Unit.INSTANCE);
                    completableFuture.getClass();
                }
                defaultVideoSession.observe(pendingSwitch, completableFuture, new ActionCallback(function0, 2));
                return Unit.INSTANCE;
            }
        }
    }
}
