/*
 * Renders an input's current frame only if that input is still the pipeline's active one and its
 * current frame still carries the captured sequence, so a stale scheduled action does nothing.
 */
package com.yy.yycampro.video.pipeline;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;


public final class ActiveFrameAction implements Function0 {
    public final VideoGlPipeline pipeline;
    public final VideoGlPipeline.InputPort input;
    public final long timestampNs;

    public ActiveFrameAction(VideoGlPipeline pipeline, VideoGlPipeline.InputPort input, long timestampNs) {
        this.pipeline = pipeline;
        this.input = input;
        this.timestampNs = timestampNs;
    }

    @Override
    public final Object invoke() {
        if (this.pipeline.activeInput == this.input) {
            VideoGlPipeline.InputKey inputKey = this.input.currentFrame;
            // Example: an action queued with timestampNs 500 finds a newer frame with sequence
            // 501, the check fails, and nothing is rendered.
            if (inputKey != null && inputKey.sequence == this.timestampNs) {
                VideoGlPipeline.renderInputFrame(this.pipeline, this.input);
            }
        }
        return Unit.INSTANCE;
    }
}
