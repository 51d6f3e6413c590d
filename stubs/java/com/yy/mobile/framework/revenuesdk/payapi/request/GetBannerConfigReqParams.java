/*
 * Stand-in for the payment SDK's banner configuration query parameters.
 */
package com.yy.mobile.framework.revenuesdk.payapi.request;

public class GetBannerConfigReqParams extends RequestParams {
}
