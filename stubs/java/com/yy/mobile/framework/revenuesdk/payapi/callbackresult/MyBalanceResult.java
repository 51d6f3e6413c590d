/*
 * Stand-in for the payment SDK's balance answer (the stand-in pay service never produces one).
 */
package com.yy.mobile.framework.revenuesdk.payapi.callbackresult;

public class MyBalanceResult {
}
