/*
 * Runnable that hands one frame, wrapped in FrameDataWrapper, to a render callback; every kind
 * value takes the same steps.
 */
package unnamed;

import com.orangefilterpub.OrangeFilter;

public final class FrameDispatchTask implements Runnable {

    public final int kind;
    public final RenderCallback target;
    public final OrangeFilter.OFP_FrameData frame;

    public FrameDispatchTask(RenderCallback renderCallback, OrangeFilter.OFP_FrameData ofpFrameData, int kind) {
        this.kind = kind;
        this.target = renderCallback;
        this.frame = ofpFrameData;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        OrangeFilter.OFP_FrameData ofpFrameData = this.frame;
        RenderCallback render = this.target;
        switch (kind) {
            case 0:
                // A null callback or frame fails here with NullPointerException, before any
                // wrapper is created.
                render.getClass();
                ofpFrameData.getClass();  // throw NullPointerException if we are given a null reference
                render.onFrame(new FrameDataWrapper(ofpFrameData));
                return;
            default:
                render.getClass();
                ofpFrameData.getClass();
                render.onFrame(new FrameDataWrapper(ofpFrameData));
                return;
        }
    }
}
