/*
 * Stand-in for the payment SDK's currency charge (recharge) request parameters.
 */
package com.yy.mobile.framework.revenuesdk.payapi.request;

public class ChargeCurrencyReqParams extends RequestParams {
}
