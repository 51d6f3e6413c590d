/*
 * Deferred Function0 run on a target; the one type that is built (0) runs a FrameRenderTask and
 * returns Unit.
 */
package unnamed;

import com.yy.yycampro.video.pipeline.FrameRenderTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class WebViewAction implements Function0 {
    public final int type;
    public final Object target;

    /**
     * The target must be the class its type code expects, or invoke throws ClassCastException.
     */
    public WebViewAction(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        Object obj = this.target;
        // Only type 0 is built: it runs a FrameRenderTask.
        ((FrameRenderTask) obj).run();
        return Unit.INSTANCE;
    }
}
