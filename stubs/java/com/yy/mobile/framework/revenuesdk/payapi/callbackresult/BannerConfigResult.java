/*
 * Stand-in for the payment SDK's banner configuration answer (the stand-in pay service never produces one).
 */
package com.yy.mobile.framework.revenuesdk.payapi.callbackresult;

public class BannerConfigResult {
}
