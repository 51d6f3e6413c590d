/*
 * Per-frame action bound to one bridge and one video frame, chosen by kind. Kind 0 runs the
 * bridge's processor chain on the frame's texture, using the frame's texture id, coordinate
 * transform and size. Every other kind hands the frame to the bridge's pixel buffer sink when one
 * is set, so kinds 1 and above behave the same.
 */
package unnamed;

import com.pelmezo.livesdk.video.ThunderVideoFrame;
import com.yy.yycampro.home.impl.thunder.texture.VideoFrameBridge;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class TextureFrameTask implements Function0 {
    public final int kind;
    public final VideoFrameBridge bridge;
    public final ThunderVideoFrame frame;

    public TextureFrameTask(VideoFrameBridge videoFrameBridge, ThunderVideoFrame thunderVideoFrame, int i) {
        this.kind = i;
        this.bridge = videoFrameBridge;
        this.frame = thunderVideoFrame;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int kind = this.kind;
        ThunderVideoFrame frame = this.frame;
        VideoFrameBridge bridge = this.bridge;
        switch (kind) {
            case 0:
                bridge.processorChain.processFrame(frame.mTextureId, frame.mTextureCoord, frame.mTextureWidth, frame.mTextureHeight, null);
                return Unit.INSTANCE;
            case 1: {
                // The sink is read once into a local, so a change to the field after the null
                // check cannot make the call land on null.
                PixelBufferListener sink = bridge.frameSink;
                if (sink != null) {
                    sink.onVideoFrame(frame, false);
                }
                return Unit.INSTANCE;
            }
            default: {
                PixelBufferListener sink = bridge.frameSink;
                if (sink != null) {
                    sink.onVideoFrame(frame, false);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
