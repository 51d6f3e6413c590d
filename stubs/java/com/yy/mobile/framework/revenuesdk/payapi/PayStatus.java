/*
 * Stand-in for the payment SDK's result codes of a payment.
 */
package com.yy.mobile.framework.revenuesdk.payapi;

public enum PayStatus {
    SUCCESS(0), FAIL(-1), CANCEL(-2), NOT_SUPPORTED(-3);

    private final int code;

    PayStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
