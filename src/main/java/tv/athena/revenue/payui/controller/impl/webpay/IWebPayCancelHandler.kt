/*
 * Declares one callback receiving the web context when a pay dialog closes.
 */
package tv.athena.revenue.payui.controller.impl.webpay

/**
 * WebPay Cancel Callback
 */
interface IWebPayCancelHandler {
    fun onDialogCancel(
        webContext: String)
}
