/*
 * Stands in for the revenue (billing) backend, which can't be had here. Every app id gets a pay
 * service that answers unpaid: no pay type is supported, queries fail and a started payment fails
 * at once, so nothing is ever charged or delivered.
 */
package tv.athena.revenue

import android.app.Activity
import android.content.Context
import com.yy.mobile.framework.revenuesdk.baseapi.IResult
import com.yy.mobile.framework.revenuesdk.baseapi.IToken
import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import com.yy.mobile.framework.revenuesdk.baseapi.PayErrorSource
import com.yy.mobile.framework.revenuesdk.payapi.IAppPayService
import com.yy.mobile.framework.revenuesdk.payapi.IAppPayServiceListener
import com.yy.mobile.framework.revenuesdk.payapi.PayType
import com.yy.mobile.framework.revenuesdk.payapi.request.GetChargeOrderStatusReqParams
import tv.athena.revenue.api.pay.IMiddlePayService
import tv.athena.revenue.api.pay.params.MiddlePayWithProductInfoParams

class RevenueManager private constructor() {
    class Revenue(val appPayService: IAppPayService)

    class MiddleRevenue(val middlePayService: IMiddlePayService)

    private val unpaid = UnpaidPayService()

    fun getRevenue(appId: Int, usedChannel: Int): Revenue? = Revenue(unpaid)

    fun getMiddleRevenue(appId: Int, usedChannel: Int): MiddleRevenue? = MiddleRevenue(unpaid)

    private class UnpaidPayService : IAppPayService, IMiddlePayService {
        override fun addPayListener(listener: IAppPayServiceListener) {}

        override fun removePayListener(listener: IAppPayServiceListener) {}

        override fun isSupported(activity: Activity, payType: PayType) = false

        override fun getNotSupportedTip(activity: Activity, payType: PayType): String = NOT_AVAILABLE

        override fun queryGoogleSubPurchases(context: Context, result: IResult) {
            result.onFail(CODE_NOT_AVAILABLE, NOT_AVAILABLE, null)
        }

        override fun reportGoogleErrorSub(uid: Long, appId: Int, usedChannel: Int, purchaseJson: String?, extend: String?, token: IToken) {}

        override fun queryChargeOrderStatus(params: GetChargeOrderStatusReqParams, result: IResult) {
            result.onFail(CODE_NOT_AVAILABLE, NOT_AVAILABLE, PayCallBackBean(params.orderId, PayErrorSource.Server))
        }

        override fun payWithProductInfo(params: MiddlePayWithProductInfoParams) {
            params.callback?.onFail(CODE_NOT_AVAILABLE, NOT_AVAILABLE, PayCallBackBean(null, PayErrorSource.Server))
        }
    }

    companion object {
        private const val CODE_NOT_AVAILABLE = -1
        private const val NOT_AVAILABLE = "billing service not available"
        private val INSTANCE = RevenueManager()

        @JvmStatic
        fun instance(): RevenueManager = INSTANCE
    }
}
