/*
 * Stands in for the pay UI kit of the billing SDK. No kit is ever created (the billing backend
 * can't be had), so getUIKit answers null and callers take their "not initialized" path.
 */
package tv.athena.revenue.payui

import android.app.Activity
import com.yy.mobile.framework.revenuesdk.payapi.PayType
import unnamed.PayUiView
import unnamed.ViewDisposeListenerHolder

class YYPayUIKit private constructor() {
    fun onWxPayResult(errCode: Int, errMsg: String) {}

    fun getViewDisposeListenerHolder(): ViewDisposeListenerHolder? = null

    fun getCurPayController(): PayUiView? = null

    fun releasePayController(innerRelease: Boolean) {}

    fun cancelAllRequest() {}

    /** Unpaid: no pay type is supported. */
    fun isSupported(activity: Activity, payType: PayType): Boolean = false

    companion object {
        @JvmStatic
        fun getUIKit(appId: Int, userChannel: Int): YYPayUIKit? = null
    }
}
