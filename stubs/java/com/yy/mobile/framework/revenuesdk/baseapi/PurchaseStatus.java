/*
 * Stand-in for the payment SDK's steps of a purchase.
 */
package com.yy.mobile.framework.revenuesdk.baseapi;

public enum PurchaseStatus {
    ORDER_START, ORDER_SUCCESS, ORDER_FAIL, PAY_START, PAY_SUCCESS, PAY_FAIL
}
