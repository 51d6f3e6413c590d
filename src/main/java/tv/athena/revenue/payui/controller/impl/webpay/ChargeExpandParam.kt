/*
 * Holds two nullable strings that are copied into web pay results.
 */
package tv.athena.revenue.payui.controller.impl.webpay

data class ChargeExpandParam(
        val clientInfo: String?,
        val yyBussinessPenetrateMsg: String?) {

}
