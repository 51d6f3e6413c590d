/*
 * Turns payment SDK callbacks for one order into result strings for a web page callback. Failure
 * and success each send one result built from orderNo. Status changes send a result built from
 * orderId, and pay start is only logged. After a success it can also send a report with the goods
 * and the payment channel. All fields are fixed at construction.
 */
package unnamed;

import android.text.TextUtils;

import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean;
import com.yy.mobile.framework.revenuesdk.baseapi.PurchaseStatus;
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback;
import com.yy.mobile.framework.revenuesdk.payapi.bean.CurrencyChargeMessage;

import java.util.HashMap;

class PayCallbackAdapter implements IPayCallback {
    public final String orderId;
    public final PayWebHelper.ResultCallback callback;
    public final String orderNo;
    public final boolean reportEnabled;
    public final int payType;
    public final PayProductInfo goodsInfo;

    public PayCallbackAdapter(String orderId, PayWebHelper.ResultCallback callback, String orderNo, boolean reportEnabled, int payType, PayProductInfo goodsInfo) {
        this.orderId = orderId;
        this.callback = callback;
        this.orderNo = orderNo;
        this.reportEnabled = reportEnabled;
        this.payType = payType;
        this.goodsInfo = goodsInfo;
    }

    @Override
    public final void onFail(int failCode, String failReason, PayCallBackBean payCallBackBean) {
        Logger4.error("PayWebViewCallHelper", LogFormatter.join(failCode, "onOpenOrderPayChannelPage: onFail code:", " failReason:", failReason));
        String failResult = PayWebHelper.buildResult(orderNo, false, failCode, failReason, null);
        callback.onResult(failResult);
    }

    @Override
    public final void onPayStart() {
        Logger4.info("PayWebViewCallHelper", "onOpenOrderPayChannelPage: onPayStart");
    }

    @Override
    public final void onPayStatus(PurchaseStatus status, PayCallBackBean callBackBean) {
        Logger4.info("PayWebViewCallHelper", "onOpenOrderPayChannelPage: onPayStatus=" + status);
        // Status results are skipped when orderId is null or empty; failure and success results do
        // not depend on it.
        if (!TextUtils.isEmpty(orderId)) {
            String statusResult = PayWebHelper.buildStatusResult(orderId, status, callBackBean);
            callback.onResult(statusResult);
        }
    }

    @Override
    public final void onSuccess(Object payInfo, PayCallBackBean payCallBackBean) {
        // payInfo must be a CurrencyChargeMessage; any other type throws ClassCastException before
        // anything is sent.
        CurrencyChargeMessage message = (CurrencyChargeMessage) payInfo;
        Logger4.info("PayWebViewCallHelper", "onOpenOrderPayChannelPage: onSuccess");
        String successResult = PayWebHelper.buildResult(this.orderNo, true, 0, null, message);
        // The page gets its result before reporting starts, so a failing report cannot hold the
        // result back.
        callback.onResult(successResult);
        if (reportEnabled) {
            HashMap<String, String> params = CurrencyParams.createParams(payType);
            // goodsInfo must be non-null when reporting is on; a missing name is sent as an empty
            // string and the price as its String.valueOf text.
            PayProductInfo goodsInfo = this.goodsInfo;
            String goodsName = goodsInfo.name;
            if (goodsName == null) {
                goodsName = "";
            }
            params.put("goods_name", goodsName);
            params.put("prod_price", String.valueOf(goodsInfo.price));
            params.put("dpst_chnl", message.payChannel);
            PayReporter.report(message.appid, message.usedChannel, "60136942", params);
        }
    }
}
