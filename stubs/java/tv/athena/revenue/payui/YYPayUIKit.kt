/*
 * Stands in for the pay UI kit of the billing SDK. No kit is ever created (the billing backend
 * can't be had), so getUIKit answers null and callers take their "not initialized" path.
 */
package tv.athena.revenue.payui

import tv.athena.revenue.api.pay.params.PayFlowType
import unnamed.PayDialogListener
import unnamed.ViewDisposeListenerHolder

class YYPayUIKit private constructor() {
    /** The kit's shown pay flow views, one list a flow type, released with the kit. */
    val viewDisposeListenerHolder = ViewDisposeListenerHolder().apply {
        listenersByType = HashMap(PayFlowType.values().associate { it.typeId to ArrayList<PayDialogListener>() })
    }

    fun onWxPayResult(errCode: Int, errMsg: String) {}

    companion object {
        @JvmStatic
        fun getUIKit(appId: Int, userChannel: Int): YYPayUIKit? = null
    }
}
