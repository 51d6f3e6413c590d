/*
 * Stand-in for the payment SDK's per-app revenue entry: hands out the pay service.
 */
package com.yy.mobile.framework.revenuesdk;

import com.yy.mobile.framework.revenuesdk.payapi.IAppPayService;

public interface IRevenue {
    IAppPayService getAppPayService();
}
