/*
 * Packs small pipeline callbacks chosen by selector, each bound to one InputPort and its
 * VideoGlPipeline, plus one session deadline case. The render cases only draw when the port is
 * still the pipeline's active input, so a callback queued for a port that has since been replaced
 * does nothing. The two constructors set the same fields but take their arguments in different
 * orders.
 */
package com.yy.yycampro.video.pipeline;

import java.util.concurrent.CompletableFuture;

import com.yy.yycampro.video.api.VideoFailureReason;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import unnamed.CloseableGroup;

/** 会话回调 lambda。 */
public final class SessionCallback implements Function0<Object> {
    /**
     * 0 closes the port, 1, 2 and 4 render it under different conditions, 3 closes its frame
     * queue, and other values handle the session deadline.
     */
    public final int selector;
    public final Object input;
    public final Object session;

    /**
     * For selectors 0 to 4, input is the InputPort and session the pipeline; for the default case,
     * input is a DefaultVideoSession and session a CompletableFuture.
     */
    public SessionCallback(int selector, Object input, Object session) {
        this.selector = selector;
        this.input = input;
        this.session = session;
    }


    @Override
    public final Object invoke() {
        switch (selector) {
            case 0: {
                VideoGlPipeline.InputPort portSnapshot = (VideoGlPipeline.InputPort) input;
                VideoGlPipeline p = (VideoGlPipeline) session;
                if (portSnapshot != null) {
                    // closeInput gets true exactly when a context loss is recorded at the moment
                    // this runs.
                    portSnapshot.closeInput(p.contextLostError != null);
                }
                Unit unit = Unit.INSTANCE;
                return unit;
            }
            case 1: {
                VideoGlPipeline.InputPort port = (VideoGlPipeline.InputPort) input;
                VideoGlPipeline p2 = (VideoGlPipeline) session;
                // The submit flag is cleared whether or not the port is still active.
                port.submitPending.set(false);
                if (p2.activeInput == port) {
                    VideoGlPipeline.renderInputFrame(p2, port);
                }
                Unit unit2 = Unit.INSTANCE;
                return unit2;
            }
            case 2: {
                VideoGlPipeline p3 = (VideoGlPipeline) session;
                VideoGlPipeline.InputPort port2 = (VideoGlPipeline.InputPort) input;
                // Stricter than cases 1 and 4: the port must also still be flagged active and the
                // pipeline not released.
                if (p3.activeInput == port2 && port2.active.get() && !p3.released.get()) {
                    VideoGlPipeline.renderInputFrame(p3, port2);
                }
                Unit unit3 = Unit.INSTANCE;
                return unit3;
            }
            case 3: {
                VideoGlPipeline.InputPort port3 = (VideoGlPipeline.InputPort) input;
                VideoGlPipeline p4 = (VideoGlPipeline) session;
                try {
                    // The close runs inside a try, so dropped frames are counted even when closing
                    // throws.
                    port3.frameQueue.close();
                } finally {
                    long before = p4.droppedFrames;
                    CloseableGroup frameQueue = port3.frameQueue;
                    long closedCount;
                    // closedCount is read under the queue's lock. For example, droppedFrames 5 and
                    // closedCount 3 gives 8.
                    synchronized (frameQueue.getLock()) {
                        closedCount = frameQueue.getClosedCount();
                    }
                    p4.droppedFrames = closedCount + before;
                }
                Unit unit4 = Unit.INSTANCE;
                return unit4;
            }
            case 4: {
                VideoGlPipeline p5 = (VideoGlPipeline) session;
                VideoGlPipeline.InputPort port4 = (VideoGlPipeline.InputPort) input;
                if (p5.activeInput == port4) {
                    VideoGlPipeline.renderInputFrame(p5, port4);
                }
                Unit unit5 = Unit.INSTANCE;
                return unit5;
            }
            default: {
                // The stop deadline ran out: fails the stop result unless it is already done.
                ((CompletableFuture) session).completeExceptionally(DefaultVideoSession.Companion.sessionError(VideoFailureReason.STOP_TIMEOUT, "输入源尚未确认退出"));
                return Unit.INSTANCE;
            }
        }
    }

    /**
     * Takes pipeline, port, selector; the other constructor takes selector, port, pipeline.
     */
    public SessionCallback(VideoGlPipeline session, VideoGlPipeline.InputPort input, int selector) {
        this.selector = selector;
        this.session = session;
        this.input = input;
    }
}
