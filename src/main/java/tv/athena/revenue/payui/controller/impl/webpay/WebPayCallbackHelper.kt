package tv.athena.revenue.payui.controller.impl.webpay

import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog
import com.yy.mobile.framework.revenuesdk.baseapi.utils.RunInMain
import com.yy.yycampro.home.main.resourcelibrary.workspace.widgetview.RightPanelLayoutRunnable

/**
 * Holds no state; it only logs a result and posts it through RunInMain.
 */
internal object WebPayCallbackHelper{

    /**
     * logs the result and hands it on to the main thread
     */
    internal fun postWebPayResult(tag: String, result: WebPayResultJsonBean) {
        RLog.e(tag, "webPayNotifyResult: $result")
        RunInMain.run(RightPanelLayoutRunnable(21, result, tag))
    }

}
