/*
 * Stand-in for the payment SDK's holder of the server's pay settings (none are fetched here).
 */
package com.yy.mobile.framework.revenuesdk.payapi.utils

object PaySettingInfoHolder {
    class PaySettingInfo(val payType: String?)

    @JvmStatic
    var paysSettingInfo: PaySettingInfo? = null
}
