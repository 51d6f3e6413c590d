/*
 * Runs an action only after checking that the pipeline is open and its EGL context is usable, and
 * routes any failure through the pipeline's error wrapping. In non-strict mode a context that
 * needs rebuilding is rebuilt first, and any recorded context loss aborts the call. In strict mode
 * a context loss is recorded, but the action still runs.
 */
package com.yy.yycampro.video.pipeline;

import com.yy.yycampro.egl.core.EglContextLostException;

import kotlin.jvm.functions.Function0;

import unnamed.MultiListener;

/** 检查 GL 环境后执行操作，失败时交由管线处理。 */
public final class GuardedCall implements Function0<Object> {
    public final VideoGlPipeline pipeline;
    public final boolean strict;
    public final Function0 action;

    public GuardedCall(VideoGlPipeline pipeline, boolean strict, Function0 function0) {
        this.pipeline = pipeline;
        this.strict = strict;
        this.action = function0;
    }


    @Override
    public final Object invoke() {
        VideoGlPipeline pipeline = this.pipeline;
        boolean strict = this.strict;
        Function0<Object> action = this.action;
        // This check sits outside the try, so a closed pipeline fails without wrapping or
        // frame-error reporting.
        if (pipeline.released.get()) {
            MultiListener.throwIllegalState("GL 管线已关闭");
            return null;
        }
        try {
            if (pipeline.contextNeedsRebuild && !strict) {
                pipeline.rebuildGlContext();
            }
            // makeCurrent is skipped while a rebuild is still pending or a loss is already
            // recorded.
            if (!pipeline.contextNeedsRebuild && pipeline.contextLostError == null) {
                try {
                    // A false result throws in both modes; only EglContextLostException is
                    // tolerated in strict mode.
                    if (!pipeline.eglContext.makePbufferCurrent()) {
                        throw new IllegalStateException("无法恢复 GL 管线环境");
                    }
                } catch (EglContextLostException error) {
                    pipeline.markContextLost(error);
                    if (!strict) {
                        throw error;
                    }
                }
            }
            if (!strict) {
                EglContextLostException contextLost = pipeline.contextLostError;
                if (contextLost != null) {
                    throw contextLost;
                }
            }
            return action.invoke();
        } catch (Throwable failure) {
            // Every failure, the action's own included, is wrapped. It is also reported as a frame
            // error only when a context loss is recorded, using the active input's token, or null
            // when there is no input.
            Throwable wrappedFailure = pipeline.wrapError(failure);
            if (pipeline.contextLostError != null) {
                VideoGlPipeline.InputPort inputPort = pipeline.activeInput;
                pipeline.handleFrameError(inputPort != null ? inputPort.getToken() : null, wrappedFailure);
            }
            throw sneakyThrow(wrappedFailure);
        }
    }

    // 不经 throws 声明地重新抛出任意 Throwable
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
