/*
 * Declares the controller for a pay flow: it opens the order-loading, amount, confirm, campaign,
 * way, split-order and result views, opens H5 pay content as dialogs or web pages, and records the
 * pay URL and the result for each PayFlowType. A showing flag for each flow type is read and
 * written through a paired getter and setter. The controller also reports whether a payment is in
 * progress and can refresh the window or release itself. Because it extends IH5PayModelProvider,
 * it also supplies the PayFlowModel for a flow type.
 */
package tv.athena.revenue.payui.controller;

import android.app.Activity;

import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback;

import java.util.Map;

import tv.athena.revenue.api.pay.params.PayFlowType;
import tv.athena.revenue.payui.model.H5OpenPayParams;
import tv.athena.revenue.payui.model.PayParams;
import tv.athena.revenue.payui.model.WebDialogOptions;
import tv.athena.revenue.payui.model.WebPageOptions;
import tv.athena.revenue.payui.view.IYYPayAmountView;
import tv.athena.revenue.payui.view.IYYPayOrderLoadingView;
import tv.athena.revenue.payui.view.IYYPayWayView;
import tv.athena.revenue.payui.view.WindowParams;

/**
 * Title: IYYPayController
 */
public interface IYYPayController extends IH5PayModelProvider{

    void showOrderLoading(Activity context, IYYPayOrderLoadingView.ViewParams loadingParams, IPayCallback listener);
    void dismissDialog(Activity context);

    void showAmount(Activity context, IYYPayAmountView.ViewParams amountViewParams);
    void showConfirm(Activity context);
    void showCampaign(Activity context);
    boolean isFlowShowing(PayFlowType flowType);
    void setFlowShowing(PayFlowType flowType, boolean isShowing);

    void openH5Way(Activity context, H5OpenPayParams h5OpenPayParams, IYYPayWayView.ViewParams viewParams, IPayCallback listener);
    void showWay(Activity context);
    void showSplitOrder(Activity context);
    void setPayUrl(String h5Url, PayFlowType flowType);
    void openUrl(Activity context, String h5Url);

    void setPayResult(String result, PayFlowType flowType);

    void refreshWindow(WindowParams windowParams);
    void release(boolean hasViewShowing);
    boolean isPaying();

    void showAmountDialog(Activity context, IYYPayAmountView.ViewParams amountViewParams, IPayCallback listener);
    /**
     * Takes a result string and an error message besides the dialog options and pay params;
     * openWebPage takes the same pair for the page form.
     */
    void openWebDialog(Activity context, WebDialogOptions dialogOptions, PayParams payParams, String result, String errorMsg);

    void openH5Dialog(Activity context, H5OpenPayParams h5OpenPayParams, IYYPayWayView.ViewParams viewParams, IPayCallback listener);
    void showAmountPage(Activity context, IYYPayAmountView.ViewParams amountViewParams, IPayCallback listener);
    void openWebPage(Activity context, WebPageOptions dialogOptions, IYYPayAmountView.ViewParams amountViewParams, String result, String errorMsg);
    void showResult(Activity context);
    void setExtraParams(Map<Integer, Object> map);



}
