/*
 * Stand-in for the payment SDK's request retry outcome.
 */
package com.yy.mobile.framework.revenuesdk.baseapi;

public interface RetryPolicy {
    enum Status {
        RETRY, RETRY_COUNT_EXHAUST
    }
}
