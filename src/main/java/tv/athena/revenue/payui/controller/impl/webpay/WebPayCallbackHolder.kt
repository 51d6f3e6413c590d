/*
 * Holds a request trace id and two untyped values, all nullable.
 */
package tv.athena.revenue.payui.controller.impl.webpay

data class WebPayCallbackHolder(
    val reqTraceId: String?,
    val needSbCode: Any?,
    val callback: Any?)
