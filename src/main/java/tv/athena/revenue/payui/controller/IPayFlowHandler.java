/*
 * Declares the operations that drive a pay flow's dialogs on an Activity: showing the pay-way,
 * amount, split-order and product-pay views, showing a dialog for a chosen way and amount,
 * refreshing the window, cancelling a dialog and releasing. Most show methods take an IPayCallback
 * for the outcome, along with the view params of the view they open. It also exposes the
 * split-order manager and the current dialog type.
 */
package tv.athena.revenue.payui.controller;

import android.app.Activity;
import android.app.Dialog;

import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback;

import java.util.List;

import tv.athena.revenue.api.pay.params.AppCustomExpand;
import tv.athena.revenue.payui.controller.impl.PaySplitOrderManager;
import tv.athena.revenue.payui.model.PayAmount;
import tv.athena.revenue.payui.model.PayWay;
import tv.athena.revenue.payui.view.AbsViewEventHandler;
import tv.athena.revenue.payui.view.BaseViewParams;
import tv.athena.revenue.payui.view.IPayViewWorkingState;
import tv.athena.revenue.payui.view.IYYPayAmountView;
import tv.athena.revenue.payui.view.IYYPayWayView;
import tv.athena.revenue.payui.view.PaySplitOrderViewSource;
import tv.athena.revenue.payui.view.WindowParams;
import tv.athena.revenue.payui.view.dialog.CancelType;
import tv.athena.revenue.payui.view.dialog.PayDialogType;

/**
 * Title: IPayFlowHandler
 */
public interface IPayFlowHandler {
    void showPayWay(Activity context, IYYPayWayView.ViewParams paramsWay, IPayCallback listener);
    void showPayAmount(Activity context, PayAmount payAmount, List customInfo, String item, IYYPayAmountView.ViewParams paramsAmount, IPayCallback listener);
    /**
     * Takes a CancelType together with the event handler of the view being cancelled.
     */
    void cancelDialog(CancelType cancelType, AbsViewEventHandler eventHandler);
    PaySplitOrderManager getSplitOrderManager();

    void showAmountView(Activity activity, IYYPayAmountView.ViewParams paramsAmount, IPayCallback payCallback);
    void showSplitOrder(Activity activity, PayAmount payAmount, List customMemberInfos, String item, PaySplitOrderViewSource source, IYYPayAmountView.ViewParams paramsAmount, IPayCallback payCallback);
    PayDialogType getDialogType();
    void showProductPay(Activity context, List customInfo, String item, IYYPayAmountView.ViewParams paramsAmount, IPayCallback payCallback);
    /**
     * Takes a chosen PayWay and PayAmount, the dialog shown before this one, a working-state view
     * and app custom expand data, besides the listener.
     */
    void showWithDialog(Activity context, PayWay payWay, PayAmount payAmount, Dialog beforeDialog, IPayViewWorkingState viewWorkingState, AppCustomExpand customExpand, BaseViewParams baseViewParams, IPayCallback listener);
    void refreshWindow(WindowParams windowParams);
    void release(boolean cancel);
}
