/*
 * Carries one payment request's parameters as an immutable data class; every field is optional, so
 * any subset may be supplied.
 */
package tv.athena.revenue.payui.controller.impl.webpay

import androidx.annotation.Keep

@Keep
data class WebPayParamJsonBean(
    val webContext: String? = null,
    val payChannel: String? = null,     // 支付渠道
    val payMethod: String? = null,      // 支付方式
    val actionId: String? = null,
    val cid: Int? = null,
    val currencyType: Int? = null,
    val srcAmount: Double? = null,
    val destAmount: Long? = null,
    val productId: String? = null,      // 商品id
    @Deprecated(message = "用clientInfo")
    val expand: String? = null,
    @Deprecated(message = "用clientInfo")
    val extend: String? = null,
    @Deprecated(message = "yyBussinessPenetrateMsg")
    val bzServerExtend: String? = null,
    val clientInfo: String? = null,     // 透传客户端信息，建议用此字段
    val yyBussinessPenetrateMsg: String? = null,
    val chargeScene: String? = null,    // 金额充值场景
    val scene: String? = null,          // ui场景
    val closeOnFail: Boolean? = null,   // 支付失败时，是否页面需要自动关闭
    val payBtnTextPre: String? = null   // 支付按钮文案前缀
)
