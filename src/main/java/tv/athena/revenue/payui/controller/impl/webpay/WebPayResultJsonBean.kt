/*
 * Holds a web payment result. Every field is nullable and defaults to null, so the object can be
 * built from any subset of fields, and @Keep keeps the class from being removed by shrinking.
 */
package tv.athena.revenue.payui.controller.impl.webpay

import androidx.annotation.Keep

@Keep
data class WebPayResultJsonBean(
        val webContext: String? = null,
        val status: Int? = null,
        val code: Int? = null,
        val msg: String? = null,
        val orderId: String? = null,
        val clientInfo: String? = null,
        val yyBussinessPenetrateMsg: String? = null,
        val serverExtend: String? = null,
        val appOrderId: String? = null,
        val data: String? = null,
        @Deprecated(message = "又是历史问题，两端字段定义不一，以后改成用status，但要继续保留state字段有值")
        private var state: Int? = null,
        @Deprecated(message = "使用clientInfo")
        val expand: String? = null,
        @Deprecated(message = "用appOrderId")
        private var externOrderId: String? = null) {

    // state and externOrderId always mirror status and appOrderId
    init {
        // Any value passed for state is overwritten here and lost; when status is null, state
        // becomes null.
        state = status
        externOrderId = appOrderId
    }
}
