/*
 * Answers whether a pay channel and method can be used from an activity for one business and
 * product pair. It looks up the pay UI kit, maps the two strings to a PayType, and asks the kit; a
 * missing kit or activity counts as supported.
 */
package unnamed;

import android.app.Activity;

import com.yy.mobile.framework.revenuesdk.payapi.PayType;

import tv.athena.revenue.payui.YYPayUIKit;

public class PaySupportUtil {

    public static boolean isPaySupport(final Activity activity, final int businessId, final int productId, final String payChannel, final String payMethod) {

        YYPayUIKit yyPayUIKit = YYPayUIKit.getUIKit(businessId, productId);

        if (yyPayUIKit == null) {
            Logger4.warn("PaySupportUtil", "isPaySupport: yyPayUIKit null, force return true");
            return  true;
        }

        if (activity == null) {
            Logger4.warn("PaySupportUtil", "isPaySupport: activity null, force return true");
            return true;
        }

        PayType payType = com.yy.mobile.framework.revenuesdk.payapi.a.a(payChannel, payMethod);

        // A pair with no matching PayType counts as unsupported.
        if (payType == null) {
            Logger4.warn("PaySupportUtil", "isPaySupport: payType null, payChannel="+  payChannel +", payMethod=" + payMethod);
            return  false;
        }

        return yyPayUIKit.isSupported(activity, payType);
    }
}
