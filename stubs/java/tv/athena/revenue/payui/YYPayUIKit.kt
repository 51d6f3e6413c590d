/*
 * Stands in for the pay UI kit of the billing SDK. No kit is ever created (the billing backend
 * can't be had), so getUIKit answers null and callers take their "not initialized" path.
 */
package tv.athena.revenue.payui

class YYPayUIKit private constructor() {
    fun onWxPayResult(errCode: Int, errMsg: String) {}

    companion object {
        @JvmStatic
        fun getUIKit(appId: Int, userChannel: Int): YYPayUIKit? = null
    }
}
