/*
 * Shows a pay-failure result. It always hides the loading view and clears the status notifier
 * first. Only while the activity is alive does it fill an IYYPayResultView.c with a PAY_FAIL
 * result plus the error code, message, amount, pay way, callbacks, flow type and UI config. It
 * then shows that result, dismisses the pay-way dialog and reports the failure. Every input is
 * captured by the constructor, so the runnable can be posted and run later.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;

import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean;
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback;

import tv.athena.revenue.payui.view.IYYPayResultView;
import tv.athena.revenue.payui.view.dialog.PayDialogType;

class PayResultRunnable implements Runnable {
    public final PayCancelCallback callback;
    public final Activity activity;
    public final int errorCode;
    public final PayAmount payAmount;
    public final PayWay payWay;
    public final IPayCallback payCallback;
    public final String errorMessage;
    public final PayResultInfo resultInfo;
    public final PayCallBackBean callBackBean;
    public final Dialog dialog;

    public PayResultRunnable(PayCancelCallback payCancelCallback, Activity activity, int errorCode, PayAmount payAmount, PayWay payWay, IPayCallback iPayCallback,
            String errorMessage, PayResultInfo payResultInfo, PayCallBackBean payCallBackBean, Dialog dialog) {
        this.callback = payCancelCallback;
        this.activity = activity;
        this.errorCode = errorCode;
        this.payAmount = payAmount;
        this.payWay = payWay;
        this.payCallback = iPayCallback;
        this.errorMessage = errorMessage;
        this.resultInfo = payResultInfo;
        this.callBackBean = payCallBackBean;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        PayCancelCallback callback = this.callback;
        // These two steps come before the alive check, so the loading state is cleared even when
        // the activity is gone.
        callback.loadingView.hide();
        callback.payStatusNotifier.update(null);
        Activity activity = this.activity;
        // A dead activity skips the result view, the dialog dismissal and the failure report
        // alike.
        if (ActivityUtils.isAlive(activity)) {
            IYYPayResultView.c viewParams = new IYYPayResultView.c();
            viewParams.a = new IYYPayResultView.b(IYYPayResultView.Result.PAY_FAIL, null);
            // resultParams is the same object as viewParams.a, so setting c and d below fills the
            // result held inside viewParams.
            IYYPayResultView.b resultParams = viewParams.a;
            resultParams.c = this.errorCode;
            viewParams.e = this.payAmount;
            viewParams.g = this.payWay;
            viewParams.h = this.payCallback;
            viewParams.i = callback.payFlowType;
            resultParams.d = this.errorMessage;
            viewParams.j = this.resultInfo;
            viewParams.f = callback.uiKitConfig;
            viewParams.l = this.callBackBean;
            PayResultInfo payResultInfo = this.resultInfo;
            // Without resultInfo, b and k are not assigned here.
            if (payResultInfo != null) {
                viewParams.b = payResultInfo.message;
                viewParams.k = payResultInfo.buttonStyle;
            }
            callback.showPayResult(activity, viewParams);
            DialogUtils.dismiss(this.dialog, PayDialogType.PAY_WAY_DIALOG);
            // channel and method both start as "empty". They stay that way when payWay or its
            // payType is null; otherwise both come from payType.
            String method = "empty";
            String channel = method;
            PayWay payWay = this.payWay;
            if (payWay != null) {
                channel = payWay.payType != null ? payWay.payType.getChannel() : method;
                if (payWay.payType != null) {
                    method = payWay.payType.getMethod();
                }
            }
            // productId falls back to 0 when payAmount or its payInfo is null, and resultInfo is
            // passed on even when null.
            callback.reportPayFail(channel, method, this.payAmount != null && this.payAmount.payInfo != null ? this.payAmount.payInfo.productId : 0, this.resultInfo);
        }
    }
}
