/*
 * Builds each pay UI view for an activity. Most factory methods pass the view's own parameters to
 * a view constructor, together with the shared config, flags and style. The sign-loading,
 * order-loading and campaign views are built by hand instead. Each is created empty, then a layout
 * themed from the config is inflated into it, and then its child views are looked up and wired up.
 * The sign and split-order views take their config from the call, not from the field.
 */
package unnamed;

import android.app.Activity;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import tv.athena.revenue.api.pay.params.PayFlowType;
import tv.athena.revenue.payui.model.PayFlowModel;
import tv.athena.revenue.payui.model.PayUIKitConfig;
import tv.athena.revenue.payui.view.IPayDialogWebView;
import tv.athena.revenue.payui.view.IYYPayAmountView;
import tv.athena.revenue.payui.view.IYYPayResultView;
import tv.athena.revenue.payui.view.SplitOrderViewContract;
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

public class PayViewFactory2 implements PayViewFactory {

    /**
     * Set from outside; the themed views read it when they inflate, so it should be set before any
     * create call.
     */
    public PayUIKitConfig config;
    /**
     * The same flags and style values go to every view this factory builds.
     */
    public int viewFlags;

    public int viewStyle;

    @Override
    public final YYPayDialogWebView createDialogWebView(
            Activity activity,
            IPayDialogWebView.ViewParams viewParams,
            PayFlowType payFlowType,
            String closeUrl) {

        return new YYPayDialogWebView(
                activity,
                viewFlags,
                viewStyle,
                viewParams,
                config,
                viewStyle,
                payFlowType,
                closeUrl);
    }

    @Override
    public final YYPayGiftView createGiftView(Activity activity) {
        return new YYPayGiftView(
                activity,
                viewFlags,
                viewStyle,
                config);
    }

    @Override
    public final YYPaySignView createSignView(
            Activity activity,
            SignViewContract.ViewParams paramsModel,
            PayUIKitConfig payUIKitConfig) {

        // This view gets the config passed to this call; the field's config is not used.
        return new YYPaySignView(
                activity,
                paramsModel,
                payUIKitConfig,
                viewFlags,
                viewStyle);
    }

    @Override
    public final YYPayResultView createResultView(
            Activity activity,
            IYYPayResultView.ResultViewParams viewParams,
            PayFlowHandler payFlowExecute) {

        return new YYPayResultView(activity, config, viewFlags, viewStyle, viewParams, payFlowExecute);
    }

    @Override
    public final SignPayLoadingView createSignLoadingView(Activity activity) {
        // The view is created empty, and its content comes from the inflation below.
        SignPayLoadingView view = new SignPayLoadingView(activity);
        int themeResId = PayThemeUtils.getThemeResId(config);
        // With attachToRoot set to true, the inflated layout becomes the view's children, so the
        // findViewById calls below can find them; lookups made before inflation would find
        // nothing.
        LayoutInflater.from(new ContextThemeWrapper(activity, themeResId)).inflate(2131558918, view, true);
        view.loadingLayout = view.findViewById(2131363371);
        ImageView loadingImage = view.loadingImage = (ImageView) view.findViewById(2131362784);
        // The helper runs only after both loading views have been found.
        LoadingAnimationHelper.attach(view.loadingLayout, loadingImage);
        return view;
    }

    @Override
    public final YYPayWayView createWayView(
            Activity activity,
            PayFlowModel payFlowModel,
            PayWayViewContract.ViewParams viewParams,
            DialogWebViewDelegate goToDialogWebViewDelegate) {

        return new YYPayWayView(
                activity,
                viewFlags,
                viewStyle,
                viewParams,
                config,
                goToDialogWebViewDelegate,
                payFlowModel);
    }

    @Override
    public final YYPayOrderLoadingView createOrderLoadingView(
            Activity activity,
            OrderLoadingContract.ViewParams viewParams) {

        YYPayOrderLoadingView view = new YYPayOrderLoadingView(activity);
        // viewParams is logged before use and dereferenced just below, so a null viewParams throws
        // a NullPointerException.
        PayLogger.log("YYPayOrderLoadingView", "init: mViewParams=" + viewParams);
        int themeResId = PayThemeUtils.getThemeResId(config);
        LayoutInflater.from(new ContextThemeWrapper(activity, themeResId)).inflate(2131558910, view, true);
        // The order info, listener and extra are copied out of viewParams, and the factory's flags
        // and style are stored on the view.
        view.viewParams = viewParams;
        view.orderInfo = viewParams.orderInfo;
        view.activity = activity;
        view.viewFlags = viewFlags;
        view.viewStyle = viewStyle;
        view.listener = viewParams.listener;
        // The UI settings from the params are applied together with the factory's config.
        PayUiConfigHelper.apply(viewParams.uiSettings, config);
        view.extra = viewParams.extra;
        view.loadingLayout = view.findViewById(2131363371);
        view.loadingImage = (ImageView) view.findViewById(2131362784);
        return view;
    }

    @Override
    public final YYPaySplitOrderView createSplitOrderView(
            Activity activity,
            PayUIKitConfig payUIKitConfig,
            SplitOrderViewContract.ViewParams viewParams,
            DialogWebViewDelegate goToDialogWebViewDelegate) {

        // As with the sign view, the config passed to this call is used here.
        return new YYPaySplitOrderView(
                activity,
                payUIKitConfig,
                viewFlags,
                viewStyle,
                viewParams,
                goToDialogWebViewDelegate);
    }

    @Override
    public final YYPayConfirmView createConfirmView(Activity activity) {
        return new YYPayConfirmView(
                activity,
                viewFlags,
                viewStyle,
                config);
    }

    @Override
    public final YYPayAmountView createAmountView(
            Activity activity,
            PayFlowModel payFlowModel,
            IYYPayAmountView.ViewParams viewParams,
            PayFlowHandler payFlowExecute) {

        return new YYPayAmountView(
                activity,
                viewFlags,
                viewStyle,
                config,
                viewParams,
                payFlowExecute,
                payFlowModel);
    }

    @Override
    public final YYPayCampaignView createCampaignView(Activity activity) {
        YYPayCampaignView view = new YYPayCampaignView(activity);
        // The adapter is given this same list, so items added to view.campaignList appear in the
        // adapter.
        ArrayList list = view.campaignList = new ArrayList<>();
        int themeResId = PayThemeUtils.getThemeResId(config);
        LayoutInflater.from(new ContextThemeWrapper(activity, themeResId)).inflate(2131558907, view, true);
        view.recyclerView = (RecyclerView) view.findViewById(2131363398);
        RelativeLayout layout = (RelativeLayout) view.findViewById(2131363348);
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, and reverseLayout is false.
        view.layoutManager = new LinearLayoutManager(activity, 0, false);
        CampaignListAdapter adapter = new CampaignListAdapter();
        adapter.items = list;
        adapter.context = activity;
        adapter.config = config;
        view.adapter = adapter;
        // The layout manager, the item decoration and the adapter are attached only after all of
        // them have been built.
        view.recyclerView.setLayoutManager(view.layoutManager);
        view.recyclerView.addItemDecoration(new CampaignItemDecoration());
        view.recyclerView.setAdapter(view.adapter);
        return view;
    }
}
