package com.yy.mobile.framework.revenuesdk.baseapi;

/**
 * 支付回调附带的订单信息
 */
public class PayCallBackBean {
    private String orderId;
    private PayErrorSource payErrorSource = PayErrorSource.Server;

    public PayCallBackBean(String orderId, PayErrorSource payErrorSource) {
        this.orderId = orderId;
        this.payErrorSource = payErrorSource;
    }

    public String getOrderId() {
        return orderId;
    }

    public PayErrorSource getPayErrorSource() {
        return payErrorSource;
    }
}
