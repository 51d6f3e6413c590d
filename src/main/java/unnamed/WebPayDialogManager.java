/*
 * Builds payment web dialogs in two styles that share one sequence. Each fills ViewParams from the
 * options and pay params, creates the web view through webViewFactory and tells dialogCallback a
 * dialog is being created. It then builds a dialog listener, wraps the web view's content view in
 * a PayFlowDialog, hooks a PayWebViewCallback to the web view, and finally tells dialogCallback
 * the view is attached. The fields configure every dialog and are read on each call, so they must
 * be set beforehand, and webViewFactory must be non-null.
 */
package unnamed;

import android.app.Activity;

import tv.athena.revenue.api.pay.params.PayFlowType;
import tv.athena.revenue.payui.model.PayUIKitConfig;
import tv.athena.revenue.payui.model.WebDialogOptions;
import tv.athena.revenue.payui.view.IPayDialogWebView;
import tv.athena.revenue.payui.view.dialog.PayDialogType;
import tv.athena.revenue.payui.view.impl.YYPayDialogWebView;

public class WebPayDialogManager implements IWebDialogApi {
    public PayViewFactory webViewFactory;
    public PayUIKitConfig config;
    public int appId;
    public int userChannel;
    public PayFlowType flowType;
    /**
     * May be null: both methods then skip the created and attached notifications, and null is
     * handed to the listener and to PayWebViewCallback.
     */
    public PayCancelCallback dialogCallback;
    /**
     * 底部弹出的WebView
     *
     * @param webInitParams webview 的初始化参数
     */
    public final void showBottomWebViewDialog(String webInitParams, Activity activity, PayDialogType type, PayDialogCallback callback,
            WebDialogOptions dialogOption,
            WebDialogOptions webModalOptions, final PayParams payParams, String clientId) {
        // webModalOptions.sdkParam and payParams are read below without checks, so neither may be
        // null.
        Logger.info("WebViewDialogManagerImpl", "showBottomWebViewDialog: payParams=" + payParams + ", webModalOptions=" + webModalOptions);

        //创建WebView
        IPayDialogWebView.ViewParams viewParams = new IPayDialogWebView.ViewParams();
        viewParams.isBgTransparent = webModalOptions.sdkParam.isBgTransparent;
        viewParams.dialogOptions = dialogOption;
        // Amounts and configId are always zero and scene is always 1 for both dialog styles; only
        // the options, app expansion, type and init params vary.
        viewParams.destAmount = 0;
        viewParams.srcAmount = 0.0d;
        viewParams.appCustomExpand = payParams.appCustomExpand;
        viewParams.configId = 0;
        viewParams.scene = 1;
        viewParams.payDialogType = type;
        viewParams.webInitParams = webInitParams;
        // The web view is created first because the dialog is built around its content view.
        final YYPayDialogWebView dialogWebView = webViewFactory.createDialogWebView(activity, viewParams, this.flowType, clientId);

        PayCancelCallback dialogCallback = this.dialogCallback;
        if (dialogCallback != null) {
            // Fires before the listener and dialog exist, passing the pay params' event delegate
            // and the dialog type.
            dialogCallback.onDialogCreated(payParams.eventDelegate, type);
        }

        PayDialogListener dialogListener = new PayDialogListener();
        LogUtil.infoWithIds(this.appId, this.userChannel, "create PayWebPayDialogListener appId:", " userChannel:", "PayWebPayDialogListener");
        // The bottom-style listener carries the web view, event delegate, dialogCallback and type,
        // but not clientId.
        dialogListener.webView = dialogWebView;
        dialogListener.eventDelegate = payParams.eventDelegate;
        dialogListener.dialogCallback = dialogCallback;
        dialogListener.payDialogType = type;

        //创建 PayWebDialog PayWebPayDialogListener
        final PayFlowDialog dialog = PayDialogFactory.create(activity, "", dialogWebView.getContentView(), dialogListener,
                payParams.eventDelegate,
                type, this.flowType, this.config, false, false);
        // The callback is attached only after the dialog exists, since PayWebViewCallback takes
        // that dialog along with the listener and clientId.
        dialogWebView.setCallback(new PayWebViewCallback(dialog, dialogWebView, dialogCallback, type, callback, dialogListener, clientId));
        if (dialogCallback != null) {
            // Fires last, once the web view and dialog are linked.
            dialogCallback.onDialogAttached(dialogWebView, dialog);
        }
    }


    /**
     * 普通WebView弹窗
     *
     * @param initParams webview 的初始化参数
     */
    public final void showWebViewDialog(String initParams, Activity activity, PayDialogType type,
            PayDialogCallback callback,
            WebDialogOptions dialogOption,
            WebDialogOptions webModalOptions, final PayParams payParams, String clientId) {
        // Fills the same ViewParams with the same values as the bottom dialog; webModalOptions and
        // payParams must be non-null here too.
        IPayDialogWebView.ViewParams viewParams = new IPayDialogWebView.ViewParams();
        viewParams.isBgTransparent = webModalOptions.sdkParam.isBgTransparent;
        viewParams.destAmount = 0;
        viewParams.dialogOptions = dialogOption;
        viewParams.srcAmount = 0.0;

        viewParams.appCustomExpand = payParams.appCustomExpand;
        viewParams.configId = 0;
        viewParams.scene = 1;
        viewParams.payDialogType = type;
        viewParams.webInitParams = initParams;

        final YYPayDialogWebView webView = webViewFactory.createDialogWebView(activity, viewParams, this.flowType, clientId);

        PayCancelCallback dialogCallback = this.dialogCallback;
        if (dialogCallback != null) {
            dialogCallback.onDialogCreated(payParams.eventDelegate, type);
        }

        // Unlike the bottom-style listener, this one holds only the web view and clientId.
        CenterDialogListener dialogListener = new CenterDialogListener();
        dialogListener.webView = webView;
        dialogListener.clientId = clientId;

        //创建PayWebDialog PayWebCenterDialogListener
        PayFlowDialog dialog = PayDialogHelper.create(activity, "", webView.getContentView(), dialogListener,
                payParams.eventDelegate,
                type, this.flowType, this.config, false, true);
        // Compared with the bottom dialog, this dialog comes from PayDialogHelper with true as its
        // last argument, rather than from PayDialogFactory with false.
        webView.setCallback(new PayWebViewCallback(dialog, webView, dialogCallback, type, callback, dialogListener, clientId));
        if (dialogCallback != null) {
            dialogCallback.onDialogAttached(webView, dialog);
        }

    }
}
