/*
 * Embeds the same privacy page as a reusable view that inflates the shared layout into itself, so
 * a host activity can place it anywhere. The uid comes from UserIdHelper, and the token is the
 * ICallBack ticket read once at construction. The page is loaded as soon as any constructor runs.
 * The bridge, reply path and origin check work as in the activity version, but posting and
 * sub-page events go through the Activity the view was built with. The owner must call release to
 * detach and destroy the WebView; after that, pending replies are dropped.
 */
package com.yy.sec.yyprivacysdk.ui;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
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

import unnamed.ClickHandler;
import unnamed.UserIdHelper;

public class PrivacyWebview extends FrameLayout {
    private String TAG = "prv-PrivacyWebview";
    private Activity activity;
    private WebView webView;
    private TextView tvTitle;
    /**
     * Replaced in init by the formatted page address, which isLoadedOrigin compares against.
     */
    private String url = "https://test-res.privacy.example/pit/fe/index.html#/?appid=%s&uid=%s&verifyToken=%s";
    private IBackClickListener backClickListener;

    private ImageView ivBack;
    private FrameLayout frameWebview;

    private static final String JScriptObject = "AndroidJSInterfaceV2";
    private static final String RESULT_TO_WEB_STRING = "javascript:try{window.YYApiCore.invokeWebMethod('%s',%s);}catch(e){if(console)console.log(e)}";


    private WebJavaScriptInterface mJScriptInter = new WebJavaScriptInterface();
    private WebChromeClient mChromeClient = new WebChromeClient() {
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }


        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view,title);
            KLog.d(TAG,"onReceivedTitle: " + title );
            tvTitle.setText(title);
        }
    };

    public PrivacyWebview(Context context) {
        super(context);
        // The cast throws ClassCastException unless the view is created with an Activity context;
        // that activity is used for UI-thread posting, sub-page events and back handling.
        activity = (Activity) context;
        this.init(context);
    }

    public PrivacyWebview(Context context, AttributeSet attrs) {
        super(context,attrs);
        activity = (Activity) context;
        this.init(context);
    }

    public PrivacyWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        activity = (Activity) context;
        this.init(context);
    }

    /**
     * Every constructor ends here, so building the view already starts loading the page.
     */
    private void init(Context context) {
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout as children of this view, and the
        // returned view is this.
        View view = mInflater.inflate(R.layout.activity_privacy_double_list,this);
        frameWebview =view.findViewById(R.id.fl_webview);
        ivBack = view.findViewById(R.id.iv_privacy_privacy_double_back);
        tvTitle = view.findViewById(R.id.tv_title);

        webView = new WebView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        
        webView.setLayoutParams(layoutParams);

        frameWebview.addView(webView);

        // -1 is the value of WebSettings.LOAD_DEFAULT; the bridge is added before loadUrl so the
        // page sees it on first load.
        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(-1);
        webView.setWebChromeClient(mChromeClient);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webView.addJavascriptInterface(mJScriptInter, JScriptObject);
        String mUid = UserIdHelper.getUserId();
        PrvControlManager.ICallBack callBack = PrvControlManager.getInstance().getCallBack();

        // The token is read once here; a ticket that changes later reaches the page only through
        // the webToken bridge call.
        String mVerifyToken =  callBack== null? "" : callBack.getTicket();


        // Chooses one of four templates by isTest and then getYYAccountMode, filled with app id,
        // uid and token; a null uid is formatted as "null".
        url = String.format(PrvControlManager.getInstance().isTest() ?  PrvControlManager.getInstance().getYYAccountMode() ? "https://test-res.privacy.example/pit/fe/index.html#/?appid=%s&uid=%s&verifyToken=%s" : "https://test-os-res.privacy.example/pit/fe/index.html#/?appid=%s&uid=%s&verifyToken=%s": PrvControlManager.getInstance().getYYAccountMode() ? "https://res.privacy.example/pit/fe/index.html#/?appid=%s&uid=%s&verifyToken=%s" : "https://os-res.privacy.example/pit/fe/index.html#/?appid=%s&uid=%s&verifyToken=%s",
                PrvControlManager.getInstance().getAppId(), mUid, mVerifyToken);
        // the token is masked so it never reaches the log
        KLog.d(TAG,"url:"+(TextUtils.isEmpty(mVerifyToken) ? url : url.replace(mVerifyToken, "***")));
        webView.loadUrl(url);
        // The header icon goes to onBackClick, which never consults WebView history.
        ivBack.setOnClickListener(new ClickHandler(this, 3));
    }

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

                    // The stored activity, not this view, is handed to the host so it can start a
                    // page from it.
                    PrvHandleProxy.Instance.onAuthRes(IPrvCallback.AuthType.onH5GotoSubPageEvent, parameters, activity);


            }

            if (TextUtils.equals("data",module) && TextUtils.equals("webToken",name)) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    PrvControlManager.ICallBack callBack = PrvControlManager.getInstance().getCallBack();

                    // The reply is {"data": ticket}, or an empty string without ICallBack; the
                    // callback name is quoted as a JS string literal before it is placed in the
                    // script.
                    jsonObject.put("data",  callBack == null ? "" : callBack.getTicket());
                    KLog.d(TAG,"webToken requested, callback: " + callback);
                    invokeJavascript("javascript:try{window.YYApiCore.invokeWebMethod("+JSONObject.quote(callback)+","+jsonObject.toString()+");}catch(e){if(console)console.log(e)}");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * Bridge calls come from a background thread, so the script is posted to the activity's UI
     * thread; a null script or activity drops the reply.
     */
    private void invokeJavascript(final String javascript) {
        if (javascript == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The field is read once on the UI thread; after release it is null and the reply
                // is discarded.
                WebView view = webView;
                if (view == null) {
                    return;
                }
                // The check runs at execution time, so a reply is dropped if the page has left the
                // loaded scheme, host and port.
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
     * 点击back
     * @param view
     */
    public void onBackClick(View view) {
        if (activity == null) {
            return;
        }
        // A registered listener replaces the default back handling, and the activity's
        // onBackPressed runs only without one.
        if (backClickListener != null) {
            backClickListener.onBack(activity);
        } else {
            activity.onBackPressed();
        }

    }

    /**
     * Detaches the WebView before destroying it; nulling both fields makes repeat calls no-ops and
     * makes queued replies return early.
     */
    public void release() {
        if (frameWebview != null) {
            frameWebview.removeAllViews();
            frameWebview = null;
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }


    /**
     * Passing null restores the default of calling the activity's onBackPressed.
     */
    public void setBackClickListener(IBackClickListener backClickListener) {
        this.backClickListener = backClickListener;
    }

    /** The page's web view, null after release. */
    static WebView getWebView(PrivacyWebview view) {
        return view.webView;
    }

    /**
     * Receives the activity that hosts this view when the header back icon is tapped.
     */
    public interface  IBackClickListener{
        void onBack(Activity activity);
    }
}
