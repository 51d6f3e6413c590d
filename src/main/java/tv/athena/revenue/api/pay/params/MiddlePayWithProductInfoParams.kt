/*
 * Mutable holder for every input of one payment request with product info: activity, pay type,
 * charge source, user credentials, product, extra maps and a String result callback, each set
 * property by property.
 */
package tv.athena.revenue.api.pay.params

import android.app.Activity
import com.yy.mobile.framework.revenuesdk.baseapi.IToken
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback
import com.yy.mobile.framework.revenuesdk.payapi.PayType
import tv.athena.revenue.api.pay.IMiddlePayService
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo

class MiddlePayWithProductInfoParams {
    /**
     * Like info, this must be assigned before any read, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var activity: Activity
    /**
     * Unless changed, the defaults select Alipay, wallet charging and a normal charge.
     */
    var payType = PayType.ALI_PAY
    var chargeSource = IMiddlePayService.ChargeSource.WALLET_CHARGE
    var subscriptionType = IMiddlePayService.SubscriptType.NORMAL_CHARGE
    var useChannel = 0
    var uid = 0L
    var token = ""
    var tokenCallback: IToken? = null
    var returnUrl = ""
    var oldProductId: String? = ""
    var replaceMode = 0
    var googleOfferToken: String? = null
    var expandMap: MutableMap<String, Any?>? = null
    var traceId: String? = null

    var payFlowTypeId = 0

    lateinit var info: ProductInfo
    /**
     * 用户自定义扩展字段
     */
    var appCustomExpand: AppCustomExpand? = null
    var splitDetailId: String? = null

    var currencyType: Int = 0

    var callback: IPayCallback<String>? = null
}
