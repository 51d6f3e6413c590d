/*
 * Runnable that, when run, hands its captured CurrencyChargeMessage to
 * handler.listener.onCurrencyCharge.
 */
package unnamed;

import com.yy.mobile.framework.revenuesdk.payapi.bean.CurrencyChargeMessage;

class CurrencyChargeRunnable implements Runnable {
    public final CurrencyChargeMessage message;
    public final CurrencyChargeHandler handler;

    public CurrencyChargeRunnable(CurrencyChargeHandler currencyChargeHandler, CurrencyChargeMessage currencyChargeMessage) {
        this.handler = currencyChargeHandler;
        this.message = currencyChargeMessage;
    }

    @Override
    public final void run() {
        // listener is read at run time, not at construction, so whichever listener the handler
        // holds then receives the message; it must be non-null.
        this.handler.listener.onCurrencyCharge(this.message);
    }
}
