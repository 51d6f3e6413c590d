/*
 * Stand-in for the payment SDK's order answer (the stand-in pay service never produces one).
 */
package com.yy.mobile.framework.revenuesdk.payapi.callbackresult;

public class PayOrderResult {
}
