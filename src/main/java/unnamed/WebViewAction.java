/*
 * Deferred Function0 whose type code picks the action run on the target. Type 0 runs a
 * FrameRenderTask and returns Unit. Type 1 dismisses a WebViewCenterDialogFragment, type 2 creates
 * the JS interface parameters for a WebViewFragment, and any other value dismisses a
 * WebViewFullScreenDialogFragment. Apart from type 0, the called method's own result is returned.
 */
package unnamed;

import com.yy.yycampro.baselib.framework.webview.WebViewCenterDialogFragment;
import com.yy.yycampro.baselib.framework.webview.WebViewFragment;
import com.yy.yycampro.baselib.framework.webview.WebViewFullScreenDialogFragment;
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
        int i = this.type;
        Object obj = this.target;
        switch (i) {
            case 0:
                ((FrameRenderTask) obj).run();
                return Unit.INSTANCE;
            case 1:
                ((WebViewCenterDialogFragment) obj).dismissAllowingStateLoss();
                return Unit.INSTANCE;
            case 2:
                return WebViewFragment.createJsApiParam((WebViewFragment) obj);
            default:
                ((WebViewFullScreenDialogFragment) obj).dismissAllowingStateLoss();
                return Unit.INSTANCE;
        }
    }
}
