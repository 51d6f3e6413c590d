/*
 * Stand-in for the pay UI kit's split-order info (billing SDK); nothing reads its fields here.
 */
package tv.athena.revenue.payui.model

class PaySplitOrderInfo
