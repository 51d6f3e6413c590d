/*
 * Stand-in for the Alipay callback of a payment started from a web page.
 */
package com.alipay.sdk.app;

import unnamed.H5PayResult;

public interface H5PayCallback {
    void onPayResult(H5PayResult result);
}
