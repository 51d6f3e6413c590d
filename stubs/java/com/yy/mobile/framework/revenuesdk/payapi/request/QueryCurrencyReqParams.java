/*
 * Stand-in for the payment SDK's balance query parameters.
 */
package com.yy.mobile.framework.revenuesdk.payapi.request;

public class QueryCurrencyReqParams extends RequestParams {
}
