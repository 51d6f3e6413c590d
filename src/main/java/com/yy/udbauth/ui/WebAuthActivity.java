/*
 * Hosts a WebView verification step and reports its outcome through the ResultReceiver passed in
 * the launch intent. startForJs opens a bundled HTML asset and runs the given JavaScript once that
 * page finishes loading. startForUrl opens a remote page and accepts bridge calls only while the
 * current page host equals the start URL's host. A success call from the page sends result code 0
 * with a Bundle and finishes; if the activity is destroyed without one, onDestroy sends -1. Face
 * verification is delegated to the SDK's registered callback, and the result string it returns is
 * then loaded into the WebView.
 */
package com.yy.udbauth.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.udbauth.AuthSDK;
import com.yy.udbauth.utils.JsUtils;
import unnamed.ClickHandler;

public class WebAuthActivity extends Activity implements IUdbFaceVerifyResultCallback {
    private static final String TAG = "WebAuthActivity:";
    public static final String URL_KEY_CREDIT = "URL_KEY_CREDIT";
    public static final String URL_KEY_UID = "URL_KEY_UID";
    public static final String URL_KEY_JSON = "URL_KEY_JSON";
    public static final String JS_KEY_TOKEN = "JS_KEY_TOKEN";
    private WebView mWebView;
    private ResultReceiver mResultReceiver;
    private TextView mTitleTv;
    private ImageView loginVerifyBack;
    private String H5_URL = "file:///android_asset/udb_web_validation.html";
    /**
     * Set right after the result is sent on every success path, so that onDestroy does not also
     * send the -1 cancel code.
     */
    private boolean isSuccess = false;
    /**
     * Host of the start URL. It stays null in JavaScript mode, which turns off the host check in
     * WebBridge.
     */
    private String mUrlHost;
    /**
     * Written on the UI thread by onPageStarted and read by bridge methods, which WebView calls on
     * its own background thread; hence volatile.
     */
    private volatile String mPageHost;

    public void onBackButtonClick(View v) {
        AuthSDK.authLog(TAG + "click back btn");
        finish();
    }

    /**
     * Loads the face-verify result string as a URL; this must run on the UI thread, which
     * onFaceVerifyEnd ensures.
     */
    private void loadUrlFromCallback(String urlStr) {
        mWebView.loadUrl(urlStr);
    }

    public static void startForJs(Context context, String jsFuntion, ResultReceiver receiver) {
        Intent intent = new Intent(context, WebAuthActivity.class);
        intent.putExtra("result_receiver", receiver);
        intent.putExtra("function", jsFuntion);
        // NEW_TASK lets callers start this activity from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startForUrl(Context context, String urlString, ResultReceiver receiver) {
        Intent intent = new Intent(context, WebAuthActivity.class);
        intent.putExtra("result_receiver", receiver);
        intent.putExtra("url", urlString);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touching outside finishes the activity, which onDestroy then reports as a cancel (-1).
        setFinishOnTouchOutside(true);
        setContentView(R.layout.activity_login_verify);
        Intent intent = getIntent();
        mResultReceiver = (ResultReceiver) intent.getParcelableExtra("result_receiver");
        mTitleTv = (TextView) findViewById(R.id.title_tv);
        loginVerifyBack = (ImageView) findViewById(R.id.login_verify_back);
        mWebView = (WebView) findViewById(R.id.webview);
        mTitleTv.setText("需要进一步验证");
        loginVerifyBack.setOnClickListener(new ClickHandler(this, 9));
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSavePassword(false);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        JsUtils.checkWebView(mWebView);
        final String jsFunction = intent.getStringExtra("function");
        String urlStr = intent.getStringExtra("url");
        AuthSDK.authLog(TAG + "urlStr:" + urlStr);
        // The function extra is checked first, so when both extras are present the JavaScript mode
        // wins.
        if (jsFunction != null) {
            mWebView.setBackgroundColor(0);
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // An empty function string just shows the asset page without running any
                    // script.
                    if (!jsFunction.isEmpty()) {
                        view.loadUrl("javascript:" + jsFunction);
                    }
                }
            });
            mWebView.addJavascriptInterface(new WebBridge(), "WebBridge");
            mWebView.loadUrl(H5_URL);
        } else if (urlStr != null) {
            mUrlHost = Uri.parse(urlStr).getHost();
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // Each navigation refreshes the host the bridge compares against. For example,
                    // a redirect from the start host to another host blocks bridge calls until a
                    // page on the start host loads again.
                    mPageHost = Uri.parse(url).getHost();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Keeps every link inside this WebView, so onPageStarted sees each one and the
                    // host check stays current.
                    view.loadUrl(url);
                    return true;
                }
            });
            mWebView.addJavascriptInterface(new WebBridge(), "AndroidJSInterfaceV2");
            if(urlStr.contains("thirdlogin.yy.com") || urlStr.contains("thirdlogin-test.yy.com")){
                urlStr += "&hiddenNav=true";
            }
            mWebView.loadUrl(urlStr);
        } else {
            // Neither extra is present, so the activity closes at once; onDestroy then sends -1
            // because isSuccess is still false.
            finish();
            AuthSDK.authLog(TAG + "invalid");
            return;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The back button, an outside touch, or a page that never reports success all end here
        // with -1 and an empty Bundle.
        if (!isSuccess) {
            mResultReceiver.send(-1, new Bundle());
            AuthSDK.authLog(TAG + "onDestroy:cancel");
        }
    }

    @Override
    public void onFaceVerifyEnd(boolean success, String funcName, String params, String result) {
        AuthSDK.authLog("WebAuthActivity", "onFaceVerifyEnd-success:" + success + " , type: " + funcName + " ,params: " + params);
        AuthSDK.authLog("WebAuthActivity", "onFaceVerifyEnd-faceResult:" + result);
        // The callback may arrive off the UI thread, so the load is posted with runOnUiThread.
        runOnUiThread(() -> loadUrlFromCallback(result));
    }

    public class WebBridge {
        @JavascriptInterface
        public void invoke(String moudle, String action, String params, String callback) {
            // In URL mode, a call from a page whose host differs from the start URL's host is
            // ignored. In JavaScript mode mUrlHost is null, so every call passes.
            if (mUrlHost != null && !mUrlHost.equals(mPageHost)) return;

            AuthSDK.authLog("xxxx", "xxxxxxx>>  "+moudle+" : "+action+" : " +params);
            if(moudle.equals("ui") && action.equals("lgnBindMobileSuccess")) {
                try {
                    AuthSDK.authLog(TAG + "invoke:" + moudle + ":" + action);
                    Bundle bundle = new Bundle();
                    bundle.putString(URL_KEY_JSON, params);
                    mResultReceiver.send(0, bundle);
                    isSuccess = true;
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    AuthSDK.authLog(TAG + "invoke:" + moudle + ":" + action + e.toString());
                }
            }
            // Both face-verify actions go to the registered callback with this activity as the
            // result target. If no callback is registered, they are ignored.
            if(moudle.equals("ui") && action.equals("bdFaceVerify") && AuthSDK.getIUdbFaceVerifyCallback() != null){
                AuthSDK.getIUdbFaceVerifyCallback().onFaceVerify(WebAuthActivity.this, action, params, WebAuthActivity.this);
            }
            if(moudle.equals("ui") && action.equals("txFaceVerify") && AuthSDK.getIUdbFaceVerifyCallback() != null){
                AuthSDK.getIUdbFaceVerifyCallback().onFaceVerify(WebAuthActivity.this, action, params, WebAuthActivity.this);
            }
            // Both third-party login variants are reported exactly like the bind-mobile success
            // above: params under URL_KEY_JSON with code 0.
            if((moudle.equals("ui") && action.equals("thirdPartyLoginWithoutOperatorInfo"))
                    || (moudle.equals("ui") && action.equals("thirdPartyLoginWithOperatorInfo"))){
                try {
                    AuthSDK.authLog(TAG + "invoke:" + moudle + ":" + action);
                    Bundle bundle = new Bundle();
                    bundle.putString(URL_KEY_JSON, params);
                    mResultReceiver.send(0, bundle);
                    isSuccess = true;
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    AuthSDK.authLog(TAG + "invoke:" + moudle + ":" + action + e.toString());
                }
            }
        }

        // 设置JS Token
        @JavascriptInterface
        public void verifyToken(String token, boolean success) {
            if (mUrlHost != null && !mUrlHost.equals(mPageHost)) return;
            AuthSDK.authLog(TAG + "verifyToken:" + success);
            // A false result is ignored and the activity stays open.
            if (success) {
                Bundle bundle = new Bundle();
                bundle.putString(JS_KEY_TOKEN, token);
                mResultReceiver.send(0, bundle);
                isSuccess = true;
                finish();
            }
        }
    }
}
