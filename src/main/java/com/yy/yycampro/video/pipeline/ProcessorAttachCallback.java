/*
 * Runs after the pipeline accepts a new processor. It records that processor as the session's
 * currentProcessor and then completes the pending switch.
 */
package com.yy.yycampro.video.pipeline;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import unnamed.VideoProcessor;

public final class ProcessorAttachCallback implements Function1 {
    public final DefaultVideoSession session;
    public final DefaultVideoSession.ProcessorChange change;
    public final DefaultVideoSession.PendingSwitch pending;

    public ProcessorAttachCallback(DefaultVideoSession session, DefaultVideoSession.ProcessorChange change, DefaultVideoSession.PendingSwitch pending) {
        this.session = session;
        this.change = change;
        this.pending = pending;
    }

    @Override
    public final Object invoke(Object obj) {
        ((Unit) obj).getClass();
        VideoProcessor processor = this.change.processor;
        DefaultVideoSession defaultVideoSession = this.session;
        // The processor is recorded before completeSwitch runs, so completion sees the new
        // processor in place.
        defaultVideoSession.currentProcessor = processor;
        defaultVideoSession.completeSwitch(this.pending);
        return Unit.INSTANCE;
    }
}
