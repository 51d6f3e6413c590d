/*
 * Stand-in for the payment SDK's order status answer.
 */
package com.yy.mobile.framework.revenuesdk.payapi.callbackresult;

public class GetChargeOrderStatusResult {
    public String expand;
    public int status;
    public String message;
    public boolean finish;
    public String orderId;

    @Override
    public String toString() {
        return "GetChargeOrderStatusResult{orderId=" + orderId + ", status=" + status + ", finish=" + finish + ", message=" + message + "}";
    }
}
