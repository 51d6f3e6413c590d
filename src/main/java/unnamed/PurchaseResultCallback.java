/*
 * Receives the result of querying a purchase order and, when a result is present, reports it
 * through the dispatcher together with the original request parameters, the dispatcher's app and
 * channel codes, and the purchase data and signature.
 */
package unnamed;

import com.yy.mobile.framework.revenuesdk.baseapi.IResult;
import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean;
import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseInfo;
import com.yy.mobile.framework.revenuesdk.payapi.request.ChargeCurrencyReqParams;

class PurchaseResultCallback implements IResult<PurchaseInfo> {
    public final ResultDispatcher handler;
    public final ChargeCurrencyReqParams params;

    public PurchaseResultCallback(ResultDispatcher handler, ChargeCurrencyReqParams params) {
        this.handler = handler;
        this.params = params;
    }

    @Override
    public void onFail(int code, String msg, PayCallBackBean bean) {
        // Failures are ignored.
    }

    @Override
    public void onSuccess(PurchaseInfo result, PayCallBackBean bean) {
        Logger2.e("AppPayServiceImpl", "requestPayWhenOrdered:  查询核销谷歌订单 result=" + result);
        // A null result is logged but not reported.
        if (result != null) {
            handler.reportGooglePurchase(params, handler.appCode, handler.channelCode,
                    result.data, result.signature, null);
        }
    }
}
