/*
 * Zero-argument callback that passes a stored JS callback and button index to one of two static
 * UIMethod helpers, chosen by lambdaId.
 */
package unnamed;

import com.yy.mobile.util.javascript.apiModule.IApiModule.JsCallback;
import com.yy.yycampro.baselib.framework.webview.method.UIMethod;

import kotlin.jvm.functions.Function0;

public final class AlertButtonClickAction implements Function0 {
    public final int lambdaId;
    public final JsCallback callback;
    public final int index;

    public AlertButtonClickAction(JsCallback jsCallback, int i, int i2) {
        this.lambdaId = i2;
        this.callback = jsCallback;
        this.index = i;
    }

    @Override
    public final Object invoke() {
        // lambdaId 0 selects notifyAlertButtonClicked$lambda$11$lambda$10; any other value, such
        // as 1 or 7, selects the notifyAlertButtonClickedAt helper.
        switch (this.lambdaId) {
            case 0:
                return UIMethod.notifyAlertButtonClicked$lambda$11$lambda$10(this.callback, this.index);
            default:
                return UIMethod.notifyAlertButtonClickedAt$lambda$16$lambda$15(this.callback, this.index);
        }
    }
}
