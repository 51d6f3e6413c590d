/*
 * Stand-in for the payment SDK's split order configuration query parameters.
 */
package com.yy.mobile.framework.revenuesdk.payapi.request;

public class GetSplitOrderConfigReqParams extends RequestParams {
}
