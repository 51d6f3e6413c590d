/*
 * ChargeMessageListener whose currency-charge callback is empty, so charge messages are received
 * and ignored.
 */
package unnamed;

import com.yy.mobile.framework.revenuesdk.payapi.bean.CurrencyChargeMessage;

public class CurrencyChargeListener implements ChargeMessageListener {
   @Override
   public void onCurrencyCharged(CurrencyChargeMessage currencyChargeMessage) {
   }
}
