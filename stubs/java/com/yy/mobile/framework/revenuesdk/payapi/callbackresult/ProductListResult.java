/*
 * Stand-in for the payment SDK's product list answer (the stand-in pay service never produces one).
 */
package com.yy.mobile.framework.revenuesdk.payapi.callbackresult;

public class ProductListResult {
}
