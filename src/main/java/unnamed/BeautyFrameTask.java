/*
 * Renders one camera frame. It first tries the bridge's beauty processor on input built from the
 * bridge state, the frame and the timestamp. If that processor is absent, throws, or reports
 * nothing applied, the renderer draws the frame's own texture at the frame buffer's size. Errors
 * are logged and do not propagate, so a failing effect falls back to the plain picture and the
 * frame is still drawn.
 */
package unnamed;

import android.opengl.GLES20;
import com.pelmezo.livesdk.video.ThunderVideoFrame;
import com.yy.yycampro.home.impl.thunder.texture.VideoFrameBridgeObserver;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import tv.athena.klog.api.KLog;

public final class BeautyFrameTask implements Function0 {

    public final VideoFrameBridgeObserver textureProcessor;

    public final ThunderVideoFrame frame;

    public final GLFrameBuffer config;

    /**
     * Declared as DefaultHandler but used through its TextureRenderer type to draw the fallback.
     */
    public final DefaultHandler renderer;

    public final long timestamp;

    public BeautyFrameTask(VideoFrameBridgeObserver videoFrameBridgeObserver, ThunderVideoFrame thunderVideoFrame, GLFrameBuffer frameBuffer, DefaultHandler defaultHandler, long timestamp) {
        this.textureProcessor = videoFrameBridgeObserver;
        this.frame = thunderVideoFrame;
        this.config = frameBuffer;
        this.renderer = defaultHandler;
        this.timestamp = timestamp;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        VideoFrameBridgeObserver bridge = this.textureProcessor;
        ThunderVideoFrame thunderVideoFrame = this.frame;
        GLFrameBuffer frameBuffer = this.config;
        TextureRenderer textureRenderer = this.renderer;
        long frameTimestamp = this.timestamp;
        CameraFrameProcessor beauty = bridge.getBeauty();
        boolean applied = false;
        if (beauty != null) {
            try {
                FrameTracer.INSTANCE.beginStage("CameraProcessor");
                // The trace section is closed in finally, so begin and end stay paired even when
                // process throws.
                applied = beauty.createProcessor(bridge.getState().createProcessInput(thunderVideoFrame, frameTimestamp)).getProcessed();
            } catch (Throwable th) {
                KLog.e("VideoFrameBridge", "Beauty base failed, drawing source fallback", th, new Object[0]);
            } finally {
                FrameTracer.INSTANCE.endStage("CameraProcessor");
            }
        }
        // Without a beauty result, draw the source texture directly
        if (!applied) {
            int textureTarget = thunderVideoFrame.mTextureTarget;
            // A target of 0 means the frame carries none, so GL_TEXTURE_2D is used (as
            // createProcessInput does);
            // the texture's own width and height are drawn into the frame buffer's width and
            // height.
            textureRenderer.drawTexture(textureTarget == 0 ? GLES20.GL_TEXTURE_2D : textureTarget, thunderVideoFrame.mTextureId, thunderVideoFrame.mTextureCoord, thunderVideoFrame.mTextureWidth, thunderVideoFrame.mTextureHeight, frameBuffer.getWidth(), frameBuffer.getHeight());
        }
        return Unit.INSTANCE;
    }
}
