/*
 * Stand-in for the payment SDK's listener of delivery (currency charge) messages.
 */
package com.yy.mobile.framework.revenuesdk.payapi;

import com.yy.mobile.framework.revenuesdk.payapi.bean.CurrencyChargeMessage;

public interface IAppPayServiceListener {
    void onCurrencyChargeMessage(CurrencyChargeMessage message);
}
