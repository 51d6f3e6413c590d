/*
 * Acts as a factory for the views of a pay flow: each method takes the host Activity and returns a
 * concrete view class rather than its interface, usually built from the view params for that view.
 * Some creators also receive shared objects: the amount and way views take the PayFlowModel, the
 * amount and result views take the PayCampaignManager, the way and split-order views take the
 * PaySplitOrderManager, and the split-order and sign views take the PayUIKitConfig. The gift,
 * sign-loading, confirm and campaign views need only the Activity.
 */
package tv.athena.revenue.payui.controller;

import android.app.Activity;

import tv.athena.revenue.api.pay.params.PayFlowType;
import tv.athena.revenue.payui.controller.impl.PayCampaignManager;
import tv.athena.revenue.payui.controller.impl.PaySplitOrderManager;
import tv.athena.revenue.payui.model.PayFlowModel;
import tv.athena.revenue.payui.model.PayUIKitConfig;
import tv.athena.revenue.payui.view.IPayDialogWebView;
import tv.athena.revenue.payui.view.IYYPayAmountView;
import tv.athena.revenue.payui.view.IYYPayOrderLoadingView;
import tv.athena.revenue.payui.view.IYYPayResultView;
import tv.athena.revenue.payui.view.IYYPaySignView;
import tv.athena.revenue.payui.view.IYYPaySplitOrderView;
import tv.athena.revenue.payui.view.IYYPayWayView;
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

/**
 * Title: IPayFlowView
 */
public interface IPayFlowView {
    /**
     * Unlike the other creators, this one also takes the flow type and the pay way as a plain
     * string.
     */
    YYPayDialogWebView createDialogWebView(Activity context, IPayDialogWebView.ViewParams paramsDialog, PayFlowType flowType, String payWay);
    YYPayGiftView createGiftView(Activity context);
    YYPayResultView createResultView(Activity context, IYYPayResultView.ViewParams paramsResult, PayCampaignManager campaignManager);
    YYPaySplitOrderView createSplitOrderView(Activity context, PayUIKitConfig config, IYYPaySplitOrderView.ViewParams paramsSplit, PaySplitOrderManager splitOrderManager);

    YYPaySignView createSignView(Activity context, IYYPaySignView.ViewParams paramsSign, PayUIKitConfig config);

    SignPayLoadingView createSignLoadingView(Activity context);
    YYPayOrderLoadingView createOrderLoadingView(Activity context, IYYPayOrderLoadingView.ViewParams orderParams);
    YYPayWayView createWayView(Activity context, PayFlowModel payFlowModel, IYYPayWayView.ViewParams paramsWay, PaySplitOrderManager splitOrderManager);
    YYPayAmountView createAmountView(Activity context, PayFlowModel payFlowModel, IYYPayAmountView.ViewParams paramsAmount, PayCampaignManager payCampaignManager);
    YYPayConfirmView createConfirmView(Activity context);
    YYPayCampaignView createCampaignView(Activity context);
}
