/*
 * Stand-in for the payment SDK's order status query parameters.
 */
package com.yy.mobile.framework.revenuesdk.payapi.request;

public class GetChargeOrderStatusReqParams extends RequestParams {
    private String orderId;

    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
}
