/*
 * Reacts to sign-pay progress for one payment attempt and holds every argument doSignPay needs. On
 * start it builds a loading view and a PAY_SIGN_LOAFING_DIALOG dialog around it, links them
 * through a SignPayLoadingCallback, and makes the manager track the new view by weak reference. On
 * failure it queues a SignPayFailedRunnable on the shared thread pool and calls doSignPay again
 * with the same captured arguments.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;

import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback;

import java.lang.ref.WeakReference;

import tv.athena.revenue.api.pay.params.AppCustomExpand;
import tv.athena.revenue.payui.view.dialog.PayDialogType;
import tv.athena.revenue.payui.view.impl.SignPayLoadingView;

class SignPayCallback implements SignPayListener {
    public final SignPayManager signPayManager;
    public final PayWay payWay;
    public final Activity activity;
    public final PayAmount payInfo;
    public final Dialog dialog;
    public final SignParams signParams;
    public final AppCustomExpand appCustomExpand;
    public final PayService.PayResultCallback payResultCallback;
    public final IPayCallback payCallback;

    public SignPayCallback(SignPayManager signPayManager, PayWay payWay, Activity activity, PayAmount payInfo, Dialog dialog, SignParams signParams, AppCustomExpand appCustomExpand, PayService.PayResultCallback payResultCallback, IPayCallback payCallback) {
        this.signPayManager = signPayManager;
        this.payWay = payWay;
        this.activity = activity;
        this.payInfo = payInfo;
        this.dialog = dialog;
        this.signParams = signParams;
        this.appCustomExpand = appCustomExpand;
        this.payResultCallback = payResultCallback;
        this.payCallback = payCallback;
    }

    @Override
    public final void onSignPayStart() {
        SignPayManager signPayManager = this.signPayManager;
        Logger.info("PaySignManager", "onSignPayStart payWay:" + this.payWay);
        Activity activity = this.activity;
        // The view is created before the dialog because the dialog wraps its content view, and no
        // event delegate is passed to the dialog.
        SignPayLoadingView loadingView = signPayManager.viewFactory.createSignPayLoadingView(activity);
        SignPayLoadingDialogListener dialogListener = new SignPayLoadingDialogListener();
        PayFlowDialog loadingDialog = PayDialogHelper.create(activity, "title", loadingView.getContentView(), dialogListener, null,
                PayDialogType.PAY_SIGN_LOAFING_DIALOG, signPayManager.flowType, signPayManager.config, false, false);
        Logger.info("PaySignManager", "showSignPayLoadingDialog signPayLoadingView:" + loadingView);
        SignPayLoadingCallback loadingCallback = new SignPayLoadingCallback();
        loadingCallback.dialog = loadingDialog;
        loadingView.setCallback(loadingCallback);
        // Releases the previously tracked loading view before the only reference to it here is
        // overwritten.
        signPayManager.releaseSignPayLoadingView();
        // A weak reference leaves the view collectable, so code reading weakSignPayLoadingView
        // must allow get to return null.
        signPayManager.weakSignPayLoadingView = new WeakReference<>(loadingView);
        Logger.info("PaySignManager", "updateWeakSignPayLoadingView mWeakSignPayLoadingView:" + signPayManager.weakSignPayLoadingView);
    }

    @Override
    public final void onSignPayFailed() {
        SignPayManager signPayManager = this.signPayManager;
        Logger.info("PaySignManager", "onSignPayFailed payWay:" + this.payWay);
        // The runnable runs on the executor, so it may finish before or after the doSignPay call
        // below; nothing orders the two.
        ThreadPool.getInstance().executor.execute(new SignPayFailedRunnable(signPayManager, this.activity));
        // Calls doSignPay with exactly the arguments captured at construction.
        this.signPayManager.doSignPay(this.activity, this.payInfo, this.payWay, this.dialog, this.signParams, this.appCustomExpand, this.payResultCallback, this.payCallback);
    }
}
