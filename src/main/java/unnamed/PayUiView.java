/*
 * Declares the contract for the payment user interface. It shows and dismisses amount views, pay
 * dialogs, windows, loading indicators, messages and web pages against an Activity, and starts
 * checkout or payment with an IPayCallback. Pay flow types are marked active through
 * setFlowActive, startFlow and stopFlow and read back through isFlowActive. onActivityPause and
 * onActivityResume pass the activity lifecycle in, and release takes an isFinish flag.
 */
package unnamed;

import android.app.Activity;

import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback;

import java.util.Map;

import tv.athena.revenue.api.pay.params.PayFlowType;
import tv.athena.revenue.payui.model.WebDialogOptions;
import tv.athena.revenue.payui.model.WebPageOptions;
import tv.athena.revenue.payui.view.IYYPayAmountView;
import tv.athena.revenue.payui.view.WindowParams;

public interface PayUiView extends PayUiBase {
    void closePayView(Activity activity);

    void dismissPayDialog(Activity context);

    void hideLoading(Activity context);

    boolean isFlowActive(PayFlowType payFlowType);

    boolean isWindowShowing();

    void onActivityPause(Activity context);

    void onActivityResume(Activity context);

    void refreshWindow(WindowParams windowParams);

    void release(boolean isFinish);

    void reportStatistics(Map info);

    void setFlowActive(PayFlowType type, boolean isActive);

    void showAmountView(Activity context, IYYPayAmountView.ViewParams params);

    void showLoading(Activity context);

    void showMessage(Activity context, String msg);

    void showPayDialog(Activity context, PayDialogs.DialogInfo info, IPayCallback callback);

    void showPayView(Activity context, IYYPayAmountView.ViewParams viewParams, IPayCallback callback);

    void showPayWindow(Activity context, IYYPayAmountView.ViewParams viewParams, IPayCallback callback);

    void showWebDialog(Activity context, WebDialogOptions options, WebDialogListener webDialogListener, String tag, String url);

    void showWebPage(Activity context, WebPageOptions options, IYYPayAmountView.ViewParams viewParams, String tag, String url);

    /**
     * startCheckout and startPayment take identical parameter lists; only the method chosen tells
     * implementations apart.
     */
    void startCheckout(Activity context, PayOptions options, PayFlows.FlowInfo payFlow, IPayCallback callback);

    void startFlow(String tag, PayFlowType type);

    void startPayment(Activity context, PayOptions options, PayFlows.FlowInfo payFlow, IPayCallback callback);

    void stopFlow(String tag, PayFlowType type);
}
