/*
 * A two-argument completion callback whose behaviour is chosen by kind, with each branch posting a
 * task to the session instead of acting inline. Kind 0 holds a future and posts a cancellation
 * task only if that future was cancelled. Kind 1 holds a Throwable and posts a ControlTask with
 * the incoming error. Any other kind holds a Function1 and posts a StageCompletionTask with both
 * the result and the error.
 */
package com.yy.yycampro.video.pipeline;

import java.util.concurrent.CompletableFuture;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class PipelineCallback implements Function2 {
    public final int kind;
    public final DefaultVideoSession session;
    public final DefaultVideoSession.PendingSwitch pending;
    public final Object payload;

    /**
     * This constructor always builds kind 0, so payload must be the future whose cancellation is
     * checked.
     */
    public PipelineCallback(CompletableFuture future, DefaultVideoSession session, DefaultVideoSession.PendingSwitch pending) {
        this.kind = 0;
        this.payload = future;
        this.session = session;
        this.pending = pending;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.kind;
        Object payload = this.payload;
        if (i == 0) {
            // Only cancellation is acted on; normal or exceptional completion of the future is
            // ignored in this branch.
            if (((CompletableFuture) payload).isCancelled()) {
                DefaultVideoSession defaultVideoSession = this.session;
                defaultVideoSession.post(new SessionActionTask(defaultVideoSession, this.pending, 3));
            }
            return Unit.INSTANCE;
        } else if (i == 1) {
            Throwable th = (Throwable) payload;
            // The second argument is taken as the error side of the completion, and it is passed
            // ahead of the stored Throwable.
            Throwable th2 = (Throwable) obj2;
            DefaultVideoSession defaultVideoSession2 = this.session;
            defaultVideoSession2.post(new ControlTask(defaultVideoSession2, this.pending, th2, th, 0));
            return Unit.INSTANCE;
        } else {
            Function1 function1 = (Function1) payload;
            Throwable th3 = (Throwable) obj2;
            DefaultVideoSession defaultVideoSession3 = this.session;
            defaultVideoSession3.post(new StageCompletionTask(defaultVideoSession3, this.pending, th3, function1, obj));
            return Unit.INSTANCE;
        }
    }

    /**
     * The caller must pass a payload whose type matches kind, because invoke casts it without
     * checking.
     */
    public PipelineCallback(DefaultVideoSession session, DefaultVideoSession.PendingSwitch pending, Object payload, int kind) {
        this.kind = kind;
        this.session = session;
        this.pending = pending;
        this.payload = payload;
    }
}
