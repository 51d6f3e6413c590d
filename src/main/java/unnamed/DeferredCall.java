/*
 * Wraps one of two pipeline calls as a no-argument function that runs only when invoke is called;
 * kind picks which call runs.
 */
package unnamed;

import com.yy.yycampro.camera.impl.CameraCaptureServiceImpl;
import com.yy.yycampro.video.pipeline.DefaultVideoSession;

import kotlin.jvm.functions.Function0;

public final class DeferredCall implements Function0 {
    public final int kind;
    public final DefaultVideoSession pipeline;
    public final FrameSpec request;

    public DeferredCall(DefaultVideoSession pipeline, FrameSpec request, int kind) {
        this.kind = kind;
        this.pipeline = pipeline;
        this.request = request;
    }

    @Override
    public final Object invoke() {
        // Kind 0 goes to CameraCaptureServiceImpl.setVideoOutputConfigFuture with the pipeline and
        // request; every other value hands the request to the pipeline's outputHandler.
        switch (this.kind) {
            case 0:
                return CameraCaptureServiceImpl.setVideoOutputConfigFuture(this.pipeline, this.request);
            default:
                return this.pipeline.outputHandler.handle(this.request);
        }
    }
}
