/*
 * Declares one creation method per pay UI view, each taking the hosting Activity plus whatever
 * that view needs: the flow model, per-view params, the UI kit config, and a callback or listener
 * to report back through. Each method returns the concrete view class, so callers can use its full
 * API, while implementations decide how the view is built.
 */
package unnamed;

import android.app.Activity;

import tv.athena.revenue.api.pay.params.PayFlowType;
import tv.athena.revenue.payui.model.PayFlowModel;
import tv.athena.revenue.payui.model.PayUIKitConfig;
import tv.athena.revenue.payui.view.IPayDialogWebView;
import tv.athena.revenue.payui.view.IYYPayAmountView;
import tv.athena.revenue.payui.view.IYYPayResultView;
import tv.athena.revenue.payui.view.PaySplitOrderContract;
import tv.athena.revenue.payui.view.impl.SignPayLoadingView;
import tv.athena.revenue.payui.view.impl.YYPayAmountView;
import tv.athena.revenue.payui.view.impl.YYPayCampaignView;
import tv.athena.revenue.payui.view.impl.YYPayConfirmView;
import tv.athena.revenue.payui.view.impl.YYPayDialogWebView;
import tv.athena.revenue.payui.view.impl.YYPayGiftView;
import tv.athena.revenue.payui.view.impl.YYPayOrderLoadingView;
import tv.athena.revenue.payui.view.impl.YYPayResultView;
import tv.athena.revenue.payui.view.impl.YYPaySignView;
import tv.athena.revenue.payui.view.impl.YYPaySplitOrderView;
import tv.athena.revenue.payui.view.impl.YYPayWayView;

public interface PayViewFactory {
    /**
     * Amount and result views report through a PayFlowCallback, while the split-order and pay-way
     * views take a PayStepCallback instead.
     */
    YYPayAmountView createAmountView(Activity activity, PayFlowModel payFlowModel, IYYPayAmountView.ViewParams viewParams, PayFlowCallback callback);

    /**
     * Campaign, confirm, gift and sign-loading views need nothing but the Activity.
     */
    YYPayCampaignView createCampaignView(Activity activity);

    YYPayConfirmView createConfirmView(Activity activity);

    /**
     * The web view alone also receives the PayFlowType and a url string.
     */
    YYPayDialogWebView createDialogWebView(Activity activity, IPayDialogWebView.ViewParams viewParams, PayFlowType payFlowType, String url);

    YYPayGiftView createGiftView(Activity activity);

    YYPayOrderLoadingView createOrderLoadingView(Activity activity, OrderLoadingViewSpec.Params params);

    YYPayResultView createResultView(Activity activity, IYYPayResultView.ResultParams params, PayFlowCallback callback);

    YYPaySignView createSignView(Activity activity, PaySignViewSpec.Params params, PayUIKitConfig payUIKitConfig);

    SignPayLoadingView createSignLoadingView(Activity activity);

    /**
     * Argument order differs from createSignView: here the config comes before the params, there
     * it comes after.
     */
    YYPaySplitOrderView createSplitOrderView(Activity activity, PayUIKitConfig payUIKitConfig, PaySplitOrderContract.Params params, PayStepCallback listener);

    YYPayWayView createWayView(Activity activity, PayFlowModel payFlowModel, PayWayViewSpec.Params params, PayStepCallback listener);
}
