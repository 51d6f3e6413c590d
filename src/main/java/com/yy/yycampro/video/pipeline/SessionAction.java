/*
 * Holds deferred pipeline and session operations as one Function0 whose selector picks the body.
 * Selector 0 detaches the active input of a VideoGlPipeline and restarts its scheduled tick.
 * Selector 1 stops the pipeline and releases its GL resources on its own EGL context. Only these two
 * selectors are built; any other fails. The target is cast by selector, so a target of the wrong
 * type fails with ClassCastException on invoke.
 */
package com.yy.yycampro.video.pipeline;

import com.yy.yycampro.egl.core.EglContextLostException;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.ExceptionsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import unnamed.CloseableGroup;
import unnamed.FramePacer;
import unnamed.PipelineTask;
import unnamed.VideoFrame;

/** 管线与会话的延迟操作，按 selector 分派。 */
public final class SessionAction implements Function0<Object> {
    /**
     * 0 and 1 expect a VideoGlPipeline target; every other value expects a DefaultVideoSession.
     */
    public final int selector;
    public final Object target;

    /**
     * Takes target first and selector second, the reverse of SessionCallback's first constructor.
     */
    public SessionAction(Object target, int selector) {
        this.selector = selector;
        this.target = target;
    }


    @Override
    public final Object invoke() {
        switch (selector) {
            case 0: {
                VideoGlPipeline pipeline = (VideoGlPipeline) target;
                VideoGlPipeline.InputPort input = pipeline.activeInput;
                if (input != null) {
                    // Clearing the active flag first makes callbacks that test it, such as
                    // SessionCallback selector 2, skip this input while it is being torn down.
                    AtomicBoolean running = input.active;
                    if (running != null) {
                        running.set(false);
                    }
                }
                if (input != null) {
                    FramePacer controller = input.syncController;
                    if (controller != null) {
                        controller.setAccepting(false);
                        controller.setPendingAction(null);
                    }
                }
                if (input != null) {
                    input.clearPending();
                }
                // The preview target is only released while the context is intact; after a context
                // loss these GL objects are not touched here.
                if (pipeline.contextLostError == null) {
                    pipeline.releasePreviewTarget();
                }
                // Close failures are collected rather than thrown at once, so the pending frame is
                // still closed and the pipeline still restarts. The first error is rethrown at the
                // end, with later ones added as suppressed.
                Throwable closeError = null;
                if (input != null) {
                    try {
                        CloseableGroup closeableGroup = input.frameQueue;
                        if (closeableGroup != null) {
                            closeableGroup.close();
                        }
                    } catch (Throwable error) {
                        closeError = error;
                    }
                }
                // The frame is taken and the field nulled before closing, so a failing close never
                // leaves the port holding a closed frame.
                VideoFrame frame = input != null ? input.pendingPixelFrame : null;
                if (input != null) {
                    input.pendingPixelFrame = null;
                }
                if (frame != null) {
                    try {
                        frame.close();
                    } catch (Throwable error) {
                        if (closeError == null) {
                            closeError = error;
                        } else {
                            ExceptionsKt.addSuppressed(closeError, error);
                        }
                    }
                }
                // True only with no recorded context loss and a frame already pending. For
                // example, contextLostError null and pendingFrame set gives true; a lost context
                // or no pending frame gives false.
                pipeline.holdingTransition = pipeline.contextLostError == null && pipeline.pendingFrame != null;
                // A stopped pipeline gets its FrameScheduler count and anchors reset before the
                // tick is posted, so timing starts fresh. A pipeline that is already running is
                // left as is, so no second tick is posted.
                if (pipeline.contextLostError == null && !pipeline.running) {
                    pipeline.running = true;
                    FrameScheduler scheduler = pipeline.frameScheduler;
                    scheduler.frameCount = 0;
                    scheduler.anchorTime = null;
                    scheduler.lastTime = null;
                    pipeline.glExecutor.getGlHandler().post(pipeline.scheduledTick);
                }
                // Stats are updated before any collected close error is thrown, so they reflect
                // the detached input either way.
                pipeline.updateStats();
                if (closeError != null) {
                    throw sneakyThrow(closeError);
                }
                Unit unit = Unit.INSTANCE;
                return unit;
            }
            case 1: {
                VideoGlPipeline pipeline2 = (VideoGlPipeline) target;
                // Running is cleared and the queued tick removed first, so no tick runs during
                // teardown.
                pipeline2.running = false;
                pipeline2.glExecutor.getGlHandler().removeCallbacks(pipeline2.scheduledTick);
                // An already paused pipeline has been released before, so it only drops the
                // current context.
                if (pipeline2.paused) {
                    pipeline2.eglContext.releaseCurrent();
                    Unit unit2 = Unit.INSTANCE;
                    return unit2;
                }
                VideoGlPipeline.InputPort inputPort = pipeline2.activeInput;
                if (inputPort != null) {
                    AtomicBoolean active = inputPort.active;
                    if (active != null) {
                        active.set(false);
                    }
                }
                // With a recorded context loss no GL call is made. The input is closed with the
                // flag true, the lost context is recovered and observers are dropped. Unlike the
                // normal path, pendingFrame, paused and releaseCurrent are left alone.
                if (pipeline2.contextLostError != null) {
                    VideoGlPipeline.InputPort inputPort2 = pipeline2.activeInput;
                    if (inputPort2 != null) {
                        inputPort2.closeInput(true);
                    }
                    pipeline2.activeInput = null;
                    pipeline2.recoverLostContext();
                    pipeline2.outputObservers.clear();
                    pipeline2.rawObservers.clear();
                    pipeline2.snapshotSink = null;
                    Unit unit3 = Unit.INSTANCE;
                    return unit3;
                }
                try {
                    // GL objects belong to this context, so if it cannot be made current the
                    // method aborts with an IllegalStateException that is not caught here.
                    if (!pipeline2.eglContext.makePbufferCurrent()) {
                        throw new IllegalStateException("释放 GL 前无法恢复所属 EGL");
                    }
                    VideoGlPipeline.InputPort inputPort3 = pipeline2.activeInput;
                    if (inputPort3 != null) {
                        inputPort3.closeInput(false);
                    }
                    pipeline2.activeInput = null;
                    pipeline2.destroyProcessor();
                    // Order matters: the input is closed first, then the processor is destroyed,
                    // then the four pipeline tasks run.
                    VideoGlPipeline.runAllSuppressed(new PipelineTask(pipeline2, 8), new PipelineTask(pipeline2, 9), new PipelineTask(pipeline2, 10), new PipelineTask(pipeline2, 11));
                } catch (EglContextLostException e) {
                    pipeline2.markContextLost(e);
                    VideoGlPipeline.InputPort inputPort4 = pipeline2.activeInput;
                    if (inputPort4 != null) {
                        inputPort4.closeInput(true);
                    }
                    pipeline2.activeInput = null;
                    pipeline2.recoverLostContext();
                    pipeline2.outputObservers.clear();
                    pipeline2.rawObservers.clear();
                    pipeline2.snapshotSink = null;
                    Unit unit5 = Unit.INSTANCE;
                    return unit5;
                }
                // Only a complete release clears pendingFrame and marks paused, so a later call
                // takes the early return. The context is released last.
                pipeline2.pendingFrame = null;
                pipeline2.outputObservers.clear();
                pipeline2.rawObservers.clear();
                pipeline2.snapshotSink = null;
                pipeline2.updateStats();
                pipeline2.paused = true;
                pipeline2.eglContext.releaseCurrent();
                Unit unit4 = Unit.INSTANCE;
                return unit4;
            }
            default:
                // Only selectors 0 and 1 are built (VideoGlPipeline.detachInput/release).
                throw new IllegalStateException("unknown SessionAction selector " + selector);
        }
    }

    // 不经 throws 声明地重新抛出任意 Throwable
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
