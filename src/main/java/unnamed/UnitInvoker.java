/*
 * A zero-argument function that carries a frame's width, height and rotation, passes them to its
 * target as an init notice when invoked, and returns Unit. Type 0 treats the target as a video
 * frame bridge and initialises that bridge's processor chain. Any other type treats the target as
 * a frame processor (the beauty processor) and skips a null one.
 */
package unnamed;

import com.yy.yycampro.home.impl.thunder.texture.VideoFrameBridge;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class UnitInvoker implements Function0 {
    public final int type;
    public final Object target;
    public final int width;
    public final int height;
    public final int rotation;

    @Override
    public final Object invoke() {
        switch(this.type) {
            case 0:
                ((VideoFrameBridge) target).processorChain.onInit(width, height, rotation);
                return Unit.INSTANCE;
            default:
                {
                    CameraFrameProcessor listener = (CameraFrameProcessor) target;
                    if (listener != null) {
                        listener.onInit(width, height, rotation);
                    }
                    return Unit.INSTANCE;
                }
        }
    }

    /**
     * The type decides how the target is cast, so a target of the wrong kind fails with a
     * ClassCastException when the function is invoked.
     */
    public UnitInvoker(Object target, int width, int height, int rotation, int type) {
        this.type = type;
        this.target = target;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }
}
