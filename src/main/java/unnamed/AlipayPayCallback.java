/*
 * Payment callback that only logs. Start and status events are ignored. Success and failure are
 * logged at error level under one fixed tag, with the callback bean, and failures also include the
 * code and reason.
 */
package unnamed;

import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean;
import com.yy.mobile.framework.revenuesdk.baseapi.PurchaseStatus;
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback;
import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseInfo;

class AlipayPayCallback implements IPayCallback {
    AlipayPayCallback() {
    }

    @Override
    public final void onPayStart() {
    }

    @Override
    public final void onPayStatus(PurchaseStatus status, PayCallBackBean payCallBackBean) {
    }

    @Override
    public final void onSuccess(Object response, PayCallBackBean payCallBackBean) {
        // The cast throws ClassCastException when the response is not a PurchaseInfo.
        PurchaseInfo info = (PurchaseInfo) response;
        Logger4.error("AlipayH5PayUtils", "payInterceptorWithUrl onSuccess payCallBackBean:" + payCallBackBean);
    }

    @Override
    public final void onFail(int errCode, String failReason, PayCallBackBean payCallBackBean) {
        Logger4.error("AlipayH5PayUtils", "payInterceptorWithUrl onFail code:" + errCode + " failReason:" + failReason + " payCallBackBean:" + payCallBackBean);
    }
}
