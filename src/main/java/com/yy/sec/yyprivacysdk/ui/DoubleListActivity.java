/*
 * Shows a privacy page in a WebView whose address is built from the app id plus the uid and
 * verifyToken passed to loadPage. The page talks back through a JavaScript bridge. A
 * "ui/gotoSubPage" call is handed to PrvHandleProxy together with this activity. A "data/webToken"
 * call gets the current ticket sent back by running a script that calls
 * window.YYApiCore.invokeWebMethod with the page's callback name. Replies run on the UI thread and
 * are only delivered while the WebView still shows a page with the same scheme, host and port as
 * url. The back button walks the WebView history before it closes the activity.
 */
package com.yy.sec.yyprivacysdk.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.sec.yyprivacysdk.PrvControlManager;
import com.yy.sec.yyprivacysdk.R;
import com.yy.sec.yyprivacysdk.callback.IPrvCallback;
import com.yy.sec.yyprivacysdk.callback.PrvHandleProxy;

import org.json.JSONException;
import org.json.JSONObject;

import tv.athena.klog.api.KLog;

public class DoubleListActivity extends Activity {
    /**
     * Starts as a template; onCreate overwrites it with the formatted address, and isLoadedOrigin
     * compares pages against whatever url holds when it runs.
     */
    private String  url = "https://test-res.privacy.example/pit/fe/index.html#/?appid=%s&uid=%s&verifyToken=%s";
    private String account = "https://test-res.privacy.example/pit/fe/index.html#/account";
    private String device = "https://test-res.privacy.example/pit/fe/index.html#/device";
    private String user = "https://test-res.privacy.example/pit/fe/index.html#/user";
    private String TAG = "DoubleListActivity";
    private TextView tvTitle;

    protected  WebView webView;
    private ImageView ivBack;
    private FrameLayout frameWebview;

    private static final String JScriptObject = "AndroidJSInterfaceV2";
    private static final String RESULT_TO_WEB_STRING = "javascript:try{window.YYApiCore.invokeWebMethod('%s',%s);}catch(e){if(console)console.log(e)}";


    /**
     * Single bridge instance, registered under JScriptObject in onCreate; its annotated methods
     * are called by WebView on a background thread, not the UI thread.
     */
    private WebJavaScriptInterface mJScriptInter = new WebJavaScriptInterface();

    public class WebJavaScriptInterface {
        private WebJavaScriptInterface() {}

        @JavascriptInterface
        public void invoke(String module , String name, String parameters, String callback) {
            KLog.d(TAG,"module: " + module + ",name: " + name + ",callback: " + callback);
            KLog.d(TAG,"parameters: " + parameters);

            if (TextUtils.isEmpty(module) ||TextUtils.isEmpty(name)) {
                return;
            }
            //自己重写webview界面跳转子页面逻辑，方法，外层业务自行处理
            if (TextUtils.equals("ui",module) && TextUtils.equals("gotoSubPage",name)) {
                 
                // Parameters are forwarded unparsed, so the host's callback must interpret the
                // page's payload itself.
                PrvHandleProxy.Instance.onAuthRes(IPrvCallback.AuthType.onH5GotoSubPageEvent,parameters,DoubleListActivity.this);

            }

            // Replies with {"data": ticket}, or {"data": ""} when no ICallBack is registered;
            // quote turns the callback name into a JS string literal, so callback cb1 becomes
            // invokeWebMethod("cb1",{"data":"..."}).
            if (TextUtils.equals("data",module) && TextUtils.equals("webToken",name)) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    PrvControlManager.ICallBack callBack = PrvControlManager.getInstance().getCallBack();

                    jsonObject.put("data",  callBack == null ? "" : callBack.getTicket());
                    KLog.d(TAG,"webToken requested, callback: " + callback);
                    invokeJavascript("javascript:try{window.YYApiCore.invokeWebMethod("+JSONObject.quote(callback)+","+jsonObject.toString()+");}catch(e){if(console)console.log(e)}");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
    }

    private WebChromeClient mChromeClient = new WebChromeClient() {
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }


        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view,title);
            KLog.d(TAG,"onReceivedTitle: " + title );
            // Mirrors each page title into the header, so the header follows in-page navigation.
            tvTitle.setText(title);
        }
    };


    /**
     * Bridge calls arrive off the UI thread, but evaluateJavascript must run on it, so the script
     * is posted; a null script is dropped before posting.
     */
    private void invokeJavascript(final String javascript) {
        if (javascript == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The field is read once so the null check and the call use the same reference.
                WebView view = webView;
                if (view == null) {
                    return;
                }
                // The origin is checked when the runnable runs, not when it is queued, so a reply
                // is dropped if the page navigated elsewhere in between.
                if (!isLoadedOrigin(view.getUrl())) {
                    return;
                }
                view.evaluateJavascript(javascript,null);

            }
        });
    }

    private boolean isLoadedOrigin(String pageUrl) {
        if (pageUrl == null || url == null) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri loaded = Uri.parse(url);
        return TextUtils.equals(page.getScheme(), loaded.getScheme())
                && TextUtils.equals(page.getHost(), loaded.getHost())
                && page.getPort() == loaded.getPort();
    }

    /**
     * Builds an explicit intent inside this app; NEW_TASK allows a non-activity context to start
     * it. The uid and verifyToken extras are read back in onCreate.
     */
    public static void loadPage(Context context, String uid, String verifyToken) {
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName(context, DoubleListActivity.class));

        intent.putExtra("uid",uid);
        intent.putExtra("verifyToken",verifyToken);
        context.startActivity(intent);
    }

     @Override
    public void onBackPressed() {
        if (this.webView == null) {
            super.onBackPressed();
        } else {
            // Back first steps through page history and closes the activity only when none is
            // left.
            if (webView.canGoBack()) {
                this.webView.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy_double_list);
        ivBack = findViewById(R.id.iv_privacy_privacy_double_back);
        tvTitle = findViewById(R.id.tv_title);
        frameWebview = findViewById(R.id.fl_webview);
        // The WebView is created in code and added to the fl_webview container, filling it.
        webView = new WebView(DoubleListActivity.this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

        webView.setLayoutParams(layoutParams);

        frameWebview.addView(webView);

        WebSettings webSettings = this.webView.getSettings();
        // -1 is the value of WebSettings.LOAD_DEFAULT.
        webSettings.setCacheMode(-1);
        webView.setWebChromeClient(mChromeClient);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        // The bridge is registered before loadUrl so the page can reach it from its first load.
        webView.addJavascriptInterface(mJScriptInter, JScriptObject);
        String mUid = getIntent().getStringExtra("uid");
        String mVerifyToken = getIntent().getStringExtra("verifyToken");

        // One of four templates is chosen by isTest and then getYYAccountMode; the placeholders
        // take app id, uid and token in that order, and a missing extra is formatted as "null".
        url = String.format(PrvControlManager.getInstance().isTest() ?  PrvControlManager.getInstance().getYYAccountMode() ? "https://test-res.privacy.example/pit/fe/index.html#/?appid=%s&uid=%s&verifyToken=%s" : "https://test-os-res.privacy.example/pit/fe/index.html#/?appid=%s&uid=%s&verifyToken=%s": PrvControlManager.getInstance().getYYAccountMode() ? "https://res.privacy.example/pit/fe/index.html#/?appid=%s&uid=%s&verifyToken=%s" : "https://os-res.privacy.example/pit/fe/index.html#/?appid=%s&uid=%s&verifyToken=%s",
                PrvControlManager.getInstance().getAppId(), mUid, mVerifyToken);
        // the token is masked so it never reaches the log
        KLog.d(TAG,"url:"+(TextUtils.isEmpty(mVerifyToken) ? url : url.replace(mVerifyToken, "***")));
        webView.loadUrl(url);
        // Routes the header icon through onBackPressed so it also walks history.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoubleListActivity.this.onBackPressed();
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the WebView from the container and clears the field so a second call skips this
        // block.
        if (frameWebview != null) {
            frameWebview.removeAllViews();
            frameWebview = null;
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }


    }
}
