/*
 * Updates the session around a processor change, with kind choosing between two stages. Kind 0
 * publishes ERROR when given an error. Otherwise it pushes the previous processor back to the
 * pipeline and attaches a RollbackCompletion that carries the original cause. The other kind
 * publishes the given error's message. Without an error, it reverts currentProcessor to
 * previousProcessor and publishes ERROR with the cause's message. Both kinds do nothing once the
 * session is closed.
 */
package com.yy.yycampro.video.pipeline;

import com.yy.yycampro.video.api.VideoSessionState;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.flow.MutableStateFlow;

import unnamed.CommonHelpers;
import unnamed.CompletionCallback2;
import unnamed.VideoSessionSnapshot;

public final class StateUpdateTask implements Function0 {
    public final int kind;
    public final DefaultVideoSession session;
    public final Throwable error;
    public final DefaultVideoSession.ProcessorChange processorChange;
    public final Throwable cause;

    public StateUpdateTask(DefaultVideoSession session, Throwable error, DefaultVideoSession.ProcessorChange processorChange, Throwable cause, int kind) {
        this.kind = kind;
        this.session = session;
        this.error = error;
        this.processorChange = processorChange;
        this.cause = cause;
    }

    @Override
    public final Object invoke() {
        CompletableFuture completableFuture;
        DefaultVideoSession defaultVideoSession = this.session;
        switch (this.kind) {
            case 0:
                // A closed session must not have its state overwritten, so the task exits without
                // touching the flow.
                if (defaultVideoSession.closed.get()) {
                    return Unit.INSTANCE;
                }
                if (this.error != null) {
                    MutableStateFlow mutableStateFlow = defaultVideoSession.stateFlow;
                    // The new snapshot is a copy of the current one with ERROR and the unwrapped
                    // error's message. This branch passes true where the other kind passes false
                    // for the same argument.
                    mutableStateFlow.setValue(VideoSessionSnapshot.copy$default((VideoSessionSnapshot) mutableStateFlow.getValue(), VideoSessionState.ERROR, null, 0L, 0L, DefaultVideoSession.unwrapError(this.error).getMessage(), true, null, null, 926));
                } else {
                    // Restore the previous processor before reporting the original failure.
                    try {
                        // processorChange is dereferenced only on this path, so a null error
                        // requires a non-null processorChange.
                        completableFuture = defaultVideoSession.pipeline.setProcessor(this.processorChange.previousProcessor);
                    } catch (Throwable th) {
                        completableFuture = CommonHelpers.failedFuture(th);
                    }
                    RollbackCompletion onComplete = new RollbackCompletion(defaultVideoSession, this.processorChange, this.cause, 0);
                    // The rollback's outcome is handled by RollbackCompletion with the original
                    // cause, not by this task.
                    completableFuture.whenComplete(new CompletionCallback2(16, onComplete));
                }
                return Unit.INSTANCE;
            default:
                AtomicBoolean atomicBoolean = defaultVideoSession.closed;
                MutableStateFlow mutableStateFlow2 = defaultVideoSession.stateFlow;
                if (atomicBoolean.get()) {
                    return Unit.INSTANCE;
                }
                if (this.error != null) {
                    mutableStateFlow2.setValue(VideoSessionSnapshot.copy$default((VideoSessionSnapshot) mutableStateFlow2.getValue(), VideoSessionState.ERROR, null, 0L, 0L, DefaultVideoSession.unwrapError(this.error).getMessage(), false, null, null, 990));
                } else {
                    // currentProcessor reverts to the previous processor before the snapshot is
                    // published.
                    defaultVideoSession.currentProcessor = this.processorChange.previousProcessor;
                    // The reported message comes from cause, not from error, since error is null
                    // on this path.
                    mutableStateFlow2.setValue(VideoSessionSnapshot.copy$default((VideoSessionSnapshot) mutableStateFlow2.getValue(), VideoSessionState.ERROR, null, 0L, 0L, DefaultVideoSession.unwrapError(this.cause).getMessage(), false, null, null, 988));
                }
                return Unit.INSTANCE;
        }
    }
}
