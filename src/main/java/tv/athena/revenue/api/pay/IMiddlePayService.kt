/*
 * Starts a payment from product details carried in one params object.
 */
package tv.athena.revenue.api.pay

import tv.athena.revenue.api.pay.params.MiddlePayWithProductInfoParams

/**
 * 中台支付服务：按商品信息发起支付
 */
interface IMiddlePayService {
    /** 充值来源 */
    enum class ChargeSource { WALLET_CHARGE }

    /** 订阅类型，value 为 H5 / 服务端使用的值 */
    enum class SubscriptType(private val value: Int) {
        /**
         * Each constant's number is fixed in its declaration, so reordering the constants doesn't
         * change getValue, unlike ordinal.
         */
        NORMAL_CHARGE(0),
        SUBSCRIPT_CHARGE(1),
        UPGRADE_CHARGE(2);

        fun getValue(): Int = value
    }

    fun payWithProductInfo(params: MiddlePayWithProductInfoParams)
}
