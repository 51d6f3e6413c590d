/*
 * Bridge object exposed to WebView JavaScript that turns calls from H5 pay pages into native
 * actions. Pages reach it by name through callAndroidAction, by numeric code through callAndroid,
 * or directly through canIUse and getToken. JSON arguments are parsed with one shared Gson and
 * handed to small task objects. WebView invokes these methods on its own background thread, so UI
 * work goes through runOnMainThread or the handler, while the isSupportPay check runs on the IO
 * executor. jsCallInterface is the host that performs the actions and must be set for anything to
 * happen.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONObject;

import tv.athena.revenue.payui.webview.BackEventDelegateParams;
import tv.athena.revenue.payui.webview.CallbackMethod;
import tv.athena.revenue.payui.webview.CopyClipboardParam;
import tv.athena.revenue.payui.webview.IsSupportPayParam;
import tv.athena.revenue.payui.webview.JsDialogParams;
import tv.athena.revenue.payui.webview.ToastData;
import tv.athena.revenue.payui.webview.UrlPageParams;
import com.cyvonor.feedback.report.ReportTask;

public class H5JsBridge {
    public static final Gson gson = new Gson();

    /**
     * Admits only dotted JavaScript identifiers, e.g. window.app.onCopy or _cb1; names such as
     * cb(1) or a.b; fail because parentheses and semicolons are not allowed, and the callback is
     * spliced into a javascript: URL.
     */
    private static final Pattern CALLBACK_NAME_PATTERN =
            Pattern.compile("[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*");

    /**
     * Null is rejected before matching; matches() requires the whole string to fit the pattern,
     * not just a prefix.
     */
    private static boolean isValidCallbackName(String name) {
        return name != null && CALLBACK_NAME_PATTERN.matcher(name).matches();
    }

    /**
     * Feeds only canIUse and is kept apart from the dispatch in dispatchAction, so a name added
     * here is reported as usable without being handled, and a new branch there is reported
     * unusable until it is added here.
     */
    public static final ArrayList<String> supportedApis = new ArrayList<>();
    static  {
        supportedApis.add("getEnvValues");
        supportedApis.add("getIntialParams");
        supportedApis.add("getToken");
        supportedApis.add("writeWebLog");
        supportedApis.add("toast");
        supportedApis.add("copyClipboard");
        supportedApis.add("openPay");
        supportedApis.add("openOrderPay");
        supportedApis.add("openOrderPayChannel");
        supportedApis.add("openPayAmount");
        supportedApis.add("openZFBPaySign");
        supportedApis.add("openFeedbackPage");
        supportedApis.add("clickBanner");
        supportedApis.add("openWebPage");
        supportedApis.add("openWebDialog");
        supportedApis.add("openWebPageInApp");
        supportedApis.add("configNavgation");
        supportedApis.add("closeWebPage");
        supportedApis.add("webTransmit");
        supportedApis.add("showDialog");
        supportedApis.add("hideNavgation");
        supportedApis.add("postNotification");
        supportedApis.add("hookBack");
        supportedApis.add("updateWebPage");
        supportedApis.add("report");
        supportedApis.add("isSupportPay");
    }

    /**
     * Host that carries out actions and supplies context, tokens and page loading; most paths
     * check it for null and then do nothing.
     */
    public JsCallInterface jsCallInterface;
    /**
     * Used to post work to its thread; it must be set before any off-main call, clipboard copy or
     * toast.
     */
    public Handler handler;

    /**
     * Name-based entry point; any exception thrown while dispatching is logged and turned into an
     * empty string, so the page always gets a string back.
     */
    @JavascriptInterface
    public String callAndroidAction(String jsApiName, String aJson) {
        try {
            return dispatchAction(jsApiName,aJson);
        } catch (Exception e) {
            Logger4.error("YYPaySdkJsInterface", "callAndroidAction: error=" + Log.getStackTraceString(e));
            return "";
        }
    }

    /**
     * Code-based entry point for older pages; codes without a case, such as 2 or 18, fall through
     * and do nothing.
     */
    @JavascriptInterface
    public void callAndroid(int jsApiCode, String aJson) {
        JsCallInterface jsCallInterface = this.jsCallInterface;
        if (jsCallInterface == null) {
            Logger4.error("YYPaySdkJsInterface", "callAndroid: invalid api, code=" + jsApiCode);
            return;
        }
        Logger4.info("YYPaySdkJsInterface", "callAndroid: code=" + jsApiCode + ", params=" + aJson + ", ow=" + jsCallInterface.getName());
        switch (jsApiCode) {
            case 1: // 在SDK内打开页面
                handleOpenUrl(aJson);
                break;
            case 3: // 配置顶部导航栏
                handleTopNavigationConfig(aJson);
                break;
            // 旧版原生操作：按code映射到对应的action
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                // Codes map to the same names dispatchAction accepts, e.g. 9 to openPay and 4 to
                // openOrderPayChannel, and true is passed as isOldApi; openOrderPay has no code.
                String methodName;
                if (jsApiCode == 9) {
                    methodName = "openPay";
                } else if(jsApiCode == 8) {
                    methodName = "openZFBPaySign";
                } else if (jsApiCode == 7) {
                    methodName = "openFeedbackPage";
                } else if (jsApiCode == 6) {
                    methodName = "openWebPageInApp";
                } else if (jsApiCode == 4) {
                    methodName = "openOrderPayChannel";
                } else if (jsApiCode == 5) {
                    methodName = "clickBanner";
                } else if (jsApiCode == 10) {
                    methodName = "openPayAmount";
                } else if (jsApiCode == 11) {
                    methodName= "closeWebPage";
                } else {
                    Logger4.warn("YYPaySdkJsInterface", "handlerNativeOperationOld: invalid code=" + jsApiCode);
                    return;
                }
                handleNativeOperation(methodName, aJson, true);
                return;
            case 12:  // H5的日志写入到YYPaySdk的日志集合
                Logger4.info("H5Log", aJson);
                break;
            case 13:  // 复制到剪贴板
                // Posted rather than sent through runOnMainThread, so the copy always happens
                // later on the handler's thread, even when the call is already there.
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        handleCopyClipboard(H5JsBridge.this, aJson);
                    }
                 });
                break;
            case 14: // H5的toast提示接口
                handleJsToast(aJson);
                break;
            case 15: // H5显示弹框
                handleShowDialog(aJson);
                break;
            case 16: // H5拦截返回事件

                handleHookBack(aJson);
                break;
            case 17: // H5请求环境参数
                // Gson returns null for empty input, so the null check also covers a missing body;
                // both a parsed object and a non-empty callback name are required before the task
                // is queued.
                CallbackMethod callbackMethod = gson.fromJson(aJson, CallbackMethod.class);
                if (callbackMethod == null || TextUtils.isEmpty(callbackMethod.getCallbackMethod())) {
                    Logger4.error("YYPaySdkJsInterface", "handlerGetEnvValues: ignore, invalid params");
                    return;
                }
                runOnMainThread(new EnvValuesCallbackTask(jsCallInterface, callbackMethod));
                break;
        }
    }

    /**
     * Runs on the handler's thread, via case 13 or CopyClipboardTask. The state reported to the
     * page is 1 only when a clipboard manager existed and the text was set, otherwise 0; e.g. a
     * null context gives {"state":0}.
     */
    public static void handleCopyClipboard(H5JsBridge h5JsBridge, String aJson) {
        JsCallInterface jsCallInterface = h5JsBridge.jsCallInterface;
        try {
            CopyClipboardParam params = gson.fromJson(aJson, CopyClipboardParam.class);
            boolean manager = false;
            if (params != null && jsCallInterface != null) {
                Context context = jsCallInterface.getContext();
                if (context!= null)  {
                    ClipboardManager cm = (android.content.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("label", params.content);
                    if (cm != null) {
                        cm.setPrimaryClip(clipData);
                        manager = true;
                    }
                }
            }
            // A callback is optional; without one the copy still happens and nothing is reported
            // back.
            if (params != null && !TextUtils.isEmpty(params.callback))  {
                // An invalid name skips the report, but the clipboard has already been written by
                // this point.
                if (!isValidCallbackName(params.callback)) {
                    Logger4.error("YYPaySdkJsInterface", "handlerCopyClipboard: ignore, invalid callback");
                    return;
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("state", manager ? 1 : 0);
                String aData = jsonObject.toString();
                jsCallInterface.loadUrl("javascript:" + params.callback + "(" + aData + ")");
            }
        } catch (Exception e) {
            // JSON and parsing errors are only logged; the page receives no callback in that case.
            Logger4.error("YYPaySdkJsInterface", "handlerCopyClipboard: error=" + Log.getStackTraceString(e));
        }
    }

    /**
     * Returns a value only for getEnvValues, getIntialParams and getToken; every other action is
     * fire-and-forget and returns an empty string, as do unknown names.
     */
    public String dispatchAction(String jsApiName, String aJson) {
        JsCallInterface jsCallInterface = this.jsCallInterface;
        if (jsCallInterface == null) {
            Logger4.error("YYPaySdkJsInterface", "callAndroidAction: invalid api, action=" + jsApiName);
            return "";
        }
        Logger4.info("YYPaySdkJsInterface", "callAndroidAction: action=" + jsApiName + ", params=" + aJson + ", ow=" + jsCallInterface.getName());
        if ("getEnvValues".equals(jsApiName)) {
            return jsCallInterface.getEnvValues();
        } else if ("getIntialParams".equals(jsApiName)) {
            return jsCallInterface.getInitialParams();
        } else if ("getToken".equals(jsApiName)) {
            return jsCallInterface.getToken();
        } else if ("configNavgation".equals(jsApiName)) {
            handleTopNavigationConfig(aJson);
        } else if ("toast".equals(jsApiName)) {
            handleJsToast(aJson);
        } else if ("copyClipboard".equals(jsApiName)) {
            // The copy is posted to handler and never run inline.
            handler.post(new CopyClipboardTask(this, aJson));
        } else if ("writeWebLog".equals(jsApiName)) {
            Logger4.info("H5Log", aJson);
        } else if ("openWebPage".equals(jsApiName)) {
            handleOpenUrl(aJson);
        } else if ("openWebDialog".equals(jsApiName)) {
            Logger4.info("YYPaySdkJsInterface", "handlerOpenWebDialog: " + aJson);
            runOnMainThread(new OpenWebDialogTask(jsCallInterface, aJson));
        } else if ("openOrderPayChannel".equals(jsApiName) || "clickBanner".equals(jsApiName) || "openWebPageInApp".equals(jsApiName) || "openFeedbackPage".equals(jsApiName) || "openZFBPaySign".equals(jsApiName) || "openPay".equals(jsApiName) || "openOrderPay".equals(jsApiName) || "openPayAmount".equals(jsApiName) || "closeWebPage".equals(jsApiName)) {
            handleNativeOperation(jsApiName, aJson, false);
        } else if ("webTransmit".equals(jsApiName)) {
            runOnMainThread(new WebTransmitTask(jsCallInterface, aJson));
        } else if ("showDialog".equals(jsApiName)) {
            handleShowDialog(aJson);
        } else if ("hideNavgation".equals(jsApiName)) {
            // Only this branch and isSupportPay parse here; the other task-based branches pass the
            // raw JSON on.
            HideNavigationParams hideHavigationParam = (HideNavigationParams)gson.fromJson(aJson, HideNavigationParams.class);
            if (hideHavigationParam == null) {
                Logger4.error("YYPaySdkJsInterface", "handlerHideNavgationBar: ignore, invalid params");
                return "";
            }
            runOnMainThread(new HideNavigationTask(jsCallInterface, hideHavigationParam));
        } else if ("postNotification".equals(jsApiName)) {
            runOnMainThread(new PostNotificationTask(jsCallInterface, aJson));
        } else if ("hookBack".equals(jsApiName)) {
            handleHookBack(aJson);
        } else if ("updateWebPage".equals(jsApiName)) {
            runOnMainThread(new UpdateWebPageTask(jsCallInterface, aJson));
        } else if ("report".equals(jsApiName)) {
            runOnMainThread(new ReportTask(jsCallInterface, aJson));
        } else if ("isSupportPay".equals(jsApiName)) {
            // A null parse result drops the request without logging; otherwise the check runs on
            // the IO pool, with the raw JSON passed along next to the parsed params.
            IsSupportPayParam payParams = (IsSupportPayParam)gson.fromJson(aJson, IsSupportPayParam.class);
            if (payParams != null) {
                IsSupportPayTask task = new IsSupportPayTask(this, jsCallInterface, payParams, aJson);
                ThreadPoolManager.getInstance().ioExecutor.execute(task);
            }
        }
        return "";
    }

    /**
     * Parses back-event settings and queues them on the main thread; a null parse is logged and
     * ignored, and a missing host is ignored without logging.
     */
    public void handleHookBack(String aJson) {
        BackEventDelegateParams params = (BackEventDelegateParams)gson.fromJson(aJson, BackEventDelegateParams.class);
        if (params == null) {
            Logger4.error("YYPaySdkJsInterface", "handlerBackEventDelegate: ignore, invalid params");
        } else {
            JsCallInterface jsCallInterface = this.jsCallInterface;
            if (jsCallInterface != null) {
                runOnMainThread(new BackEventDelegateTask(params, jsCallInterface));
            }
        }
    }

    /**
     * Lets a page probe for support before calling; answers false for null or empty names and for
     * anything not in supportedApis.
     */
    @JavascriptInterface
    public boolean canIUse(String jsApiName) {
        boolean can = !TextUtils.isEmpty(jsApiName) && supportedApis.contains(jsApiName);
        Logger4.debug("YYPaySdkJsInterface", "canIUse: jsApiName=" + jsApiName + ", can=" + can);
        return can;
    }

    /**
     * Unlike most handlers, the toast is always posted to handler, and any exception, including a
     * parse failure, is caught and logged here.
     */
    public void handleJsToast(String aJson) {
        try {
            JsCallInterface jsCallInterface = this.jsCallInterface;
            if (jsCallInterface == null) {
                Logger4.error("YYPaySdkJsInterface", "handlerJsToast: invalid api");
                return;
            }
            ToastData data = gson.fromJson(aJson, ToastData.class);
            Logger4.info("YYPaySdkJsInterface", "handlerJsToast: " + data);
            if (data != null) {
                handler.post(new ToastRunnable(jsCallInterface, data));
            }
        } catch (Exception e) {
            Logger4.error("YYPaySdkJsInterface", "handlerJsToast: error=" + e);
        }
    }

    /**
     * Shared by both entry points; isOldApi records whether the name came from a numeric code.
     */
    public void handleNativeOperation(String methodName, String aJson, boolean isOldApi) {
        Logger4.info("YYPaySdkJsInterface", "handlerNativeOperation: action=" + methodName + ", params=" + aJson);
        JsCallInterface jsCallInterface = this.jsCallInterface;
        if (jsCallInterface != null) {
            runOnMainThread(new NativeOperationTask(jsCallInterface, methodName, aJson, isOldApi));
        }
    }

    /**
     * Parse failures of any Throwable type stop here; a null result from empty input is still
     * passed to OpenUrlPageTask.
     */
    public void handleOpenUrl(String aJson) {
        UrlPageParams params;
        try {
            params = (UrlPageParams)gson.fromJson(aJson, UrlPageParams.class);
        } catch (Throwable e) {
            Logger4.error("YYPaySdkJsInterface", "handlerOpenUrlInSDK: error", e);
            return;
        }
        Logger4.info("YYPaySdkJsInterface", "handlerOpenUrlInSDK: " + params);
        JsCallInterface jsCallInterface = this.jsCallInterface;
        if (jsCallInterface != null) {
            runOnMainThread(new OpenUrlPageTask(jsCallInterface, params));
        }
    }

    /**
     * Gson syntax errors are not caught here and go back to the caller.
     */
    public void handleShowDialog(String aJson) {
        JsDialogParams dialogParams = (JsDialogParams)gson.fromJson(aJson, JsDialogParams.class);
        if (dialogParams == null) {
            Logger4.error("YYPaySdkJsInterface", "handlerShowDialog: ignore, invalid params");
        } else {
            JsCallInterface jsCallInterface = this.jsCallInterface;
            if (jsCallInterface != null) {
                runOnMainThread(new ShowDialogTask(jsCallInterface, dialogParams));
            }
        }
    }

    /**
     * Direct JavaScript accessor for the token, also reachable as the getToken action; answers an
     * empty string when no host is set.
     */
    @JavascriptInterface
    public String getToken() {
        JsCallInterface jsCallInterface = this.jsCallInterface;
        if (jsCallInterface != null) {
            return jsCallInterface.getToken();
        } else {
            Logger4.error("YYPaySdkJsInterface", "getToken() mOnJsCallInterface null");
            return "";
        }
    }

    /**
     * Parses the same UrlPageParams type as handleOpenUrl but hands it to the navigation-bar task;
     * a null result is passed on as well.
     */
    public void handleTopNavigationConfig(String aJson) {
        UrlPageParams param;
        try {
            param = (UrlPageParams)gson.fromJson(aJson, UrlPageParams.class);
        } catch (Throwable e) {
            Logger4.error("YYPaySdkJsInterface", "handlerTopNavgationConfig: error", e);
            return;
        }
        Logger4.info("YYPaySdkJsInterface", "handlerTopNavgationConfig: " + param);
        JsCallInterface jsCallInterface = this.jsCallInterface;
        if (jsCallInterface != null) {
            runOnMainThread(new TopNavigationConfigTask(jsCallInterface, param));
        }
    }

    /**
     * Runs the task inline when already on the main looper, so it completes before the caller
     * continues; otherwise it posts it to handler, which must then be non-null.
     */
    public void runOnMainThread(Runnable runnable)  {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
