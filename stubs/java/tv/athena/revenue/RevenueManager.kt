/*
 * Stands in for the revenue (billing) backend, which can't be had here. Every app id gets a pay
 * service that answers unpaid: no pay type is supported, queries fail and a started payment fails
 * at once, so nothing is ever charged or delivered.
 */
package tv.athena.revenue

import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import com.yy.mobile.framework.revenuesdk.baseapi.PayErrorSource
import com.yy.mobile.framework.revenuesdk.payapi.IAppPayService
import com.yy.mobile.framework.revenuesdk.payservice.AppPayServiceImpl
import tv.athena.revenue.api.pay.IMiddlePayService
import tv.athena.revenue.api.pay.params.MiddlePayWithProductInfoParams

class RevenueManager private constructor() {
    class Revenue(val appPayService: IAppPayService)

    class MiddleRevenue(val middlePayService: IMiddlePayService)

    private val unpaid = UnpaidPayService()

    fun getRevenue(appId: Int, usedChannel: Int): Revenue? = Revenue(unpaid)

    fun getMiddleRevenue(appId: Int, usedChannel: Int): MiddleRevenue? = MiddleRevenue(unpaid)

    /** The pay service stand-in answers unpaid; payments by product info fail at once too. */
    private class UnpaidPayService : AppPayServiceImpl(), IMiddlePayService {
        override fun payWithProductInfo(params: MiddlePayWithProductInfoParams) {
            params.callback?.onFail(CODE_NOT_AVAILABLE, NOT_AVAILABLE, PayCallBackBean(errorSource = PayErrorSource.Server))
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
