/*
 * Wraps one no-argument operation on a VideoFrameBridge, chosen by the kind set at construction.
 * Kinds read bridge fields or copies of its observer lists, release GL buffers or the renderer,
 * register capture observers with the engine, destroy the processor chain, or notify the output
 * target or frame sink. Each returns the value read, a Boolean, or Unit.
 */
package unnamed;

import com.pelmezo.livesdk.ThunderEngine;
import com.pelmezo.livesdk.video.ThunderVideoFrame;
import com.yy.yycampro.home.impl.thunder.texture.CaptureFrameObserver;
import com.yy.yycampro.home.impl.thunder.texture.VideoFrameBridgeObserver;
import com.yy.yycampro.home.impl.thunder.texture.VideoFrameBridge;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

import tv.athena.klog.api.KLog;

public final class VideoFrameBridgeAction implements Function0 {
    public final VideoFrameBridge bridge;
    /**
     * Chooses the branch; the four-int constructor always sets 9 and the three-argument int
     * constructor sets 14, which reaches the default branch.
     */
    public final int kind;

    public VideoFrameBridgeAction(VideoFrameBridge bridge, int i) {
        this.kind = i;
        this.bridge = bridge;
    }

    public VideoFrameBridgeAction(VideoFrameBridge bridge, int i, int i2, int i3) {
        this.kind = 9;
        this.bridge = bridge;
    }

    public VideoFrameBridgeAction(VideoFrameBridge bridge, int i, int i2) {
        this.kind = 14;
        this.bridge = bridge;
    }

    public VideoFrameBridgeAction(VideoFrameBridge bridge, ThunderVideoFrame thunderVideoFrame, int i) {
        this.kind = i;
        this.bridge = bridge;
    }

    @Override
    public final Object invoke() {
        VideoFrameBridge bridge = this.bridge;
        switch (this.kind) {
            case 0:
                return this.bridge.outputTarget;
            case 1:
                return this.bridge.getAutoInitEnabled();
            case 2:
                GLFrameBuffer fbo = this.bridge.getIntermediateFbo();
                // Each release step checks for null, so it can run when the buffer or renderer was
                // never created.
                if (fbo != null) {
                    fbo.release();
                }
                return Unit.INSTANCE;
            case 3:
                GLFrameBuffer fbo2 = this.bridge.mirrorFbo;
                if (fbo2 != null) {
                    fbo2.release();
                }
                return Unit.INSTANCE;
            case 4:
                DefaultHandler r = this.bridge.getTextureRenderer();
                if (r != null) {
                    r.release();
                }
                return Unit.INSTANCE;
            case 5:
                KLog.i("VideoFrameBridge", "registerObservers");
                // Registration happens at most once per set flag: once the YUV flag is set, later
                // calls log and return true without touching the engine.
                if (bridge.getYuvObserverRegistered()) {
                    KLog.i("VideoFrameBridge", "registerObservers skipped: already registered");
                    return Boolean.TRUE;
                }
                ThunderEngine engine = bridge.getEngine();
                if (engine != null) {
                    // Both observer slots are first registered with null and only then given new
                    // observers, in that order.
                    engine.registerVideoCaptureFrameObserver(null);
                }
                ThunderEngine engine2 = bridge.getEngine();
                if (engine2 != null) {
                    engine2.registerVideoCaptureTextureFrameObserver(null);
                }
                ThunderEngine engine3 = bridge.getEngine();
                if (engine3 != null) {
                    engine3.registerVideoCaptureFrameObserver(new CaptureFrameObserver(bridge));
                }
                CameraFrameProcessor frameProcessor3 = bridge.getCameraFrameProcessor();
                ThunderEngine engine4 = bridge.getEngine();
                if (engine4 != null) {
                    // The texture observer receives the camera frame processor read just before,
                    // which may be null.
                    engine4.registerVideoCaptureTextureFrameObserver(new VideoFrameBridgeObserver(bridge, frameProcessor3));
                }
                // The YUV flag set here is the one checked on entry to this branch.
                bridge.setCaptureObserverRegistered(true);
                bridge.setCaptureTextureObserverRegistered(true);
                bridge.setYuvObserverRegistered(true);
                return Boolean.TRUE;
            case 6:
                // Returns new lists copied from the observer collections, so callers can iterate
                // them without seeing later changes.
                return CollectionsKt.toList(bridge.getFrameObservers());
            case 7:
                return CollectionsKt.toList(bridge.getExportObservers());
            case 8:
                return bridge.frameSink;
            case 9:
                HdmiListener listener = bridge.outputTarget;
                if (listener != null) {
                    listener.onStarted();
                }
                return Unit.INSTANCE;
            case 10:
                bridge.processorChain.onDestroy();
                return Unit.INSTANCE;
            case 11:
                HdmiListener listener2 = bridge.outputTarget;
                if (listener2 != null) {
                    listener2.onStopped();
                }
                return Unit.INSTANCE;
            case 12:
                HdmiListener listener3 = bridge.outputTarget;
                if (listener3 != null) {
                    listener3.onReleased();
                }
                return Unit.INSTANCE;
            case 13:
                HdmiListener listener4 = bridge.outputTarget;
                if (listener4 != null) {
                    listener4.onReleased();
                }
                return Unit.INSTANCE;
            default:
                PixelBufferListener sink = bridge.frameSink;
                if (sink != null) {
                    // The default branch, including kind 14, notifies the frame sink when one is
                    // set.
                    sink.notifyFrame();
                }
                return Unit.INSTANCE;
        }
    }
}
