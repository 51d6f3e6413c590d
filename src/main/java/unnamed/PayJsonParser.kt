/*
 * Builds a fixed web pay result for a given pay method.
 */
package unnamed

import tv.athena.revenue.payui.controller.impl.webpay.WebPayResultJsonBean

object PayJsonParser {
    @JvmStatic
    fun createCloseResult(payMethod: String): WebPayResultJsonBean {
        // Only the pay method varies; the remaining three values are the same in every close
        // result.
        return WebPayResultJsonBean(payMethod, -1, 6666, "\u5173\u95ed\u9875\u9762")
    }
}
