/*
 * Declares a memberless marker interface, implemented by WebPayCallbackCombineHandler.
 */
package tv.athena.revenue.payui.controller.impl.webpay

interface PayFailCallback
