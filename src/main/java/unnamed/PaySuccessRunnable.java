/*
 * Runs once a payment succeeds and moves the pay dialog back to its selecting state. It first
 * cancels the timeout and clears the pending result, then stops early if the activity is no longer
 * valid, the pay type is missing or the payment went through H5. Otherwise it asks the presenter
 * to update the view.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;

import com.yy.mobile.framework.revenuesdk.payapi.PayType;

import tv.athena.revenue.payui.view.PayViewState;

class PaySuccessRunnable implements Runnable {
    public final PayPresenter presenter;
    public final Activity activity;
    public final PayFlowInfo payInfo;
    public final Dialog dialog;
    public final PayViewHolder viewHolder;

    public PaySuccessRunnable(PayPresenter presenter, Activity activity, PayFlowInfo payInfo, Dialog dialog, PayViewHolder viewHolder) {
        this.presenter = presenter;
        this.activity = activity;
        this.payInfo = payInfo;
        this.dialog = dialog;
        this.viewHolder = viewHolder;
    }

    @Override
    public void run() {
        PayPresenter presenter = this.presenter;
        String tag = presenter.tag;
        // Done before the validity checks, so the timeout and pending result are reset even when
        // the view is not updated.
        presenter.payTimeout.cancel();
        presenter.pendingResult.set(null);
        if (!ActivityUtils.isActivityValid(this.activity)) {
            return;
        }
        PayFlowInfo payInfo = this.payInfo;
        PayType payType = payInfo.payType;
        // A missing pay type is logged and no view is updated.
        if (payType == null) {
            Logger4.error(tag, "updateViewOnPaySuccess error payType null");
            return;
        }
        // H5 payments only log with the trace id and leave the view unchanged.
        if (H5PayChecker.isH5Pay(payType.getChannel(), payInfo.payType.getMethod())) {
            LogUtil.appendAndLog(new StringBuilder("updateViewOnPaySuccess but h5 not loadding mTraceId:"), presenter.traceId, tag);
            return;
        }
        // The flag passed to updateView is true for every pay type except ALI_PAY_SIGN.
        boolean z = payInfo.payType != PayType.ALI_PAY_SIGN;
        PayViewHolder viewHolder = this.viewHolder;
        presenter.updateView(this.dialog, viewHolder, z, PayViewState.SELECTING_VIEW_STATE);
    }
}
