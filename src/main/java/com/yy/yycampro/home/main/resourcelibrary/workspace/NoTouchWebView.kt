/*
 * Builds a WebView that ignores touch, appends language parameters to every URL it loads, and
 * injects bridge scripts so pages can call native code and report DOM changes. The init block
 * wraps this view in a proxy for NewYYJSInterface and installs a WebViewClient. That client
 * injects scripts when a page starts and finishes, then applies the zoom script. For qualifying
 * main-frame GETs it refetches the HTML itself and puts the API script inside head. captureMode
 * and contentChangeCallback are shared state read by startMonitorContentChange, which the setters
 * rerun after every change. destroy cancels the scope that owns the monitor loop.
 */
package com.yy.yycampro.home.main.resourcelibrary.workspace

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.yy.mobile.js.ExecuteJsMethod
import com.yy.mobile.js.IProxyWebviewApi
import com.yy.mobile.js.JsMethodDelegate
import com.yy.mobile.js.NewYYJSInterface
import com.yy.mobile.js.NewYYJSInterfaceAdapter
import com.yy.yycampro.baselib.framework.webview.IWebViewSupportMethod
import com.yy.yycampro.baselib.framework.webview.UiJsParam
import com.yy.yycampro.baselib.framework.webview.WebViewUtils
import com.yy.yycampro.baselib.framework.webview.rpc.AndroidRPCBridge
import com.yy.yycampro.baselib.framework.webview.rpc.WebLockManager
import com.yy.yycampro.baselib.framework.webview.rpc.WebRPCManager

import java.io.ByteArrayInputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import tv.athena.klog.api.KLog

import unnamed.ActionDispatcher2
import unnamed.ActivityTracker
import unnamed.DomChangeBridge
import unnamed.LambdaDispatcher
import unnamed.LogUtil
import unnamed.ServiceAccessor
import unnamed.UrlParamUtils
import unnamed.ZipScanTask
import unnamed.ZoomScripts

/**
 * 不响应触摸事件的 WebView
 */
@SuppressLint("SetJavaScriptEnabled")
class NoTouchWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr), IWebViewSupportMethod {

    companion object {
        const val DEFAULT_FLAGS = 0
    }

    /**
     * SupervisorJob keeps one failed child from cancelling the whole scope. The Default dispatcher
     * runs the monitor loop off the main thread, and each iteration hops to Main.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Read on every iteration of the continuous monitor loop, so replacing it takes effect without
     * restarting the loop.
     */
    internal var contentChangeCallback: (() -> Unit)? = null

    /**
     * 页面加载完成回调
     */
    private var pageLoadedCallback: (() -> Unit)? = null

    /**
     * Assigned only once, as the last step of init; shouldOverrideUrlLoading treats null as not
     * overriding.
     */
    private val jsInterfaceAdapter: NewYYJSInterfaceAdapter?

    private val contentChangeBridge = DomChangeBridge()

    /**
     * 进入默认缩放比例，默认为0.6
     */
    var initialZoomScale: Float = 0.6f

    /**
     * 截屏高频率时机，默认为自动模式
     */
    private var captureMode = "automatic"

    /**
     * 屏幕内容变化监听协程
     */
    private var monitorJob: Job? = null
    
    /**
     * 是否为聊天模式
     */
    var chat: Boolean = false

    /**
     * Sets up the clients, settings and JS bridges first, then initializes jsInterface, and only
     * after that obtains the adapter from it.
     */
    init {

        /**
         * 负责网页的 title、进度条上处理，我们不需要处理，直接默认处理
         */
        val webChromeClient = WebChromeClient()

        // Lets NewYYJSInterface add interfaces, run scripts and load URLs through this view; each
        // call forwards to the outer WebView.
        val proxyWebviewApi = object : IProxyWebviewApi {

            override fun addJavascriptInterface(obj: Any, name: String) {
                this@NoTouchWebView.addJavascriptInterface(obj, name)
            }

            override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
                this@NoTouchWebView.evaluateJavascript(script, callback)
            }

            override fun loadUrl(url: String) {
                this@NoTouchWebView.loadUrl(url)
            }

            override fun removeJavascriptInterface(name: String) {
                this@NoTouchWebView.removeJavascriptInterface(name)
            }

            override fun checkIsFinish(): Boolean {
                val activityRef = ActivityTracker.activity
                // Reports finished when no activity is tracked or the tracked one is finishing or
                // destroyed.
                return activityRef == null || activityRef.isFinishing || activityRef.isDestroyed
            }


        }
        /**
         * jsInterface初始化
         */
        val jsInterface = NewYYJSInterface(proxyWebviewApi)

        val webViewClient = object : WebViewClient() {

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                KLog.i(
                    "NoTouchWebView",
                    "onReceivedError: " +
                            "url=" + view?.url +
                            ", code=" + error?.errorCode +
                            ". desc=" + error?.description
                )
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                LogUtil.log("onPageStarted: url=", url, "NoTouchWebView")
                // Releases locks and clears RPC state tied to this view before the new page's
                // scripts run.
                WebLockManager.autoReleaseLock(view)
                //清理这个webview下面的RPC
                WebRPCManager.cleanWebViewRPC(view)
                super.onPageStarted(view, url, favicon)
                // Injected at page start and again in onPageFinished, so the scripts are also
                // present once the document has loaded.
                injectJSOnLoad(view)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {

                LogUtil.log("shouldOverrideUrlLoading: url=", request?.url?.toString(), "NoTouchWebView")

                // With no request URL, returning false lets the WebView load normally.
                val requestUrl = request?.url?.toString() ?: return false
                // Any non-http(s) scheme, such as a custom app scheme, is swallowed here:
                // returning true stops the WebView from loading it.
                if (!requestUrl.startsWith("http://") && !requestUrl.startsWith("https://")) {
                    return true
                }
                // http(s) URLs are left to the adapter; if there is no adapter, the result is
                // false and loading proceeds.
                return jsInterfaceAdapter?.shouldOverrideUrlLoading(requestUrl) ?: false
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                //注入脚本
                injectJSOnLoad(view)
                // Applies initialZoomScale and the chat flag through a script once the page has
                // finished.
                evaluateJavascript(
                    ZoomScripts.buildZoomScript(
                        initialZoomScale,
                        chat
                    ), null
                )
                
                  // 检查平台连接状态，如果已连接则触发连接事件
                 val platformService = ServiceAccessor.getPlatformAuthService()
                 // The YCPConnectionEvent is dispatched to the page only when the live platform
                 // set exists and holds at least one entry.
                 platformService?.livePlatformSet?.value?.takeIf { it.isNotEmpty() }?.let {
                     evaluateJavascript("""window.dispatchEvent(new CustomEvent('YCPConnectionEvent', {
    detail: { 'event': 'Connectioned' }
}));""".trimIndent(),null)
                 }
                 
                // Runs last, after all scripts for this page have been queued.
                pageLoadedCallback?.invoke()
            }

            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                // With a null request, this yields the text "null", which then fails the http
                // prefix check below.
                val urlString = request?.url.toString()
                // Only main-frame GET requests over http whose URL passes checkJsBridgeDomain are
                // refetched; every other request returns null and loads normally.
                if (request?.isForMainFrame == true && request.method.equals("GET", true) && urlString.startsWith("http") && (urlString.endsWith(".html") || urlString.contains(
                        "/"
                    ))
                    && WebViewUtils.checkJsBridgeDomain(urlString)
                ) {
                    return try {
                        KLog.i(
                            "NoTouchWebView",
                            "shouldInterceptRequest: inject JS to HTML, url=${request.url}"
                        )
                        // Refetches the page with HttpURLConnection on the calling thread;
                        // User-Agent is the only header copied from the WebView.
                        val url = URL(urlString)
                        val conn = url.openConnection() as HttpURLConnection
                        try {
                            conn.setRequestProperty("User-Agent", view?.settings?.userAgentString)
                            // Reading contentType triggers the request; a non-HTML response
                            // returns null so the WebView fetches the resource itself.
                            if (conn.contentType?.contains("html", true) != true) {
                                return null
                            }
                            // For example, text/html; charset="gbk" gives gbk, while a missing or
                            // empty charset falls back to UTF-8.
                            val encoding = conn.contentType
                                ?.substringAfter("charset=", "")
                                ?.substringBefore(';')
                                ?.trim(' ', '"', '\'')
                                ?.takeIf { it.isNotEmpty() } ?: "UTF-8"
                            conn.inputStream.bufferedReader(Charset.forName(encoding)).use {
                                // Replaces every exact "<head>" occurrence; a tag with attributes,
                                // such as <head lang="en">, is not matched and the page stays
                                // unmodified.
                                val modifiedHtml = it.readText()
                                    .replace(
                                        "<head>",
                                        "<head><script>" + WebViewUtils.webViewApiInjectJs + "</script>"
                                    )
                                // Re-encoded as UTF-8 whatever the source charset was, which
                                // matches the UTF-8 declared in the response.
                                val data = modifiedHtml.toByteArray(Charsets.UTF_8)
                                val inputStream = ByteArrayInputStream(data)
                                WebResourceResponse("text/html", "UTF-8", inputStream)
                            }
                        } finally {
                            // Runs even on the early null return for non-HTML content.
                            conn.disconnect()
                        }
                    } catch (e: Exception) {
                        // Any failure, such as an unknown charset name or an IO error, returns
                        // null so the WebView loads the page itself.
                        null
                    }
                }
                return null
            }


        }

        setBackgroundColor(Color.TRANSPARENT)

        // 添加JavaScript支持,一般来说需要设置。
        settings.apply {
            javaScriptEnabled = true
            // webview支持缩放
            builtInZoomControls = true
            // 不显示webview缩放按钮
            setDisplayZoomControls(false)
            // 支持缩放
            setSupportZoom(true)
            // 自适应屏幕
            setUseWideViewPort(true)
            loadWithOverviewMode = true

            domStorageEnabled = true
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            // 追加自定义的userAgent标识
            userAgentString += WebViewUtils.getDefaultUserAgent(this.userAgentString)
            // Every load bypasses the cache.
            cacheMode = WebSettings.LOAD_NO_CACHE
        }


        setWebChromeClient(webChromeClient)
        setWebViewClient(webViewClient)
        // Exposed to page scripts under the name AndroidRPCBridge.
        addJavascriptInterface(AndroidRPCBridge(), "AndroidRPCBridge")
        // DOM change events from the injected webDomChangeJs arrive through this bridge under
        // AndroidWebContentChangeBridge.
        addJavascriptInterface(contentChangeBridge, "AndroidWebContentChangeBridge")

        // The task built from this view is passed as the UiJsParam supplier before the adapter is
        // obtained from the interface.
        @Suppress("UNCHECKED_CAST")
        jsInterface.initialize(ZipScanTask(this, 25) as () -> UiJsParam)
        jsInterfaceAdapter = NewYYJSInterfaceAdapter.obtain(jsInterface)
    }

    /**
     * 启动内容变化监听
     */
    fun startMonitorContentChange() {
        LogUtil.log("startMonitorContentChange: mode=", captureMode, "NoTouchWebView")
        // In automatic mode, any running loop is stopped and bridge events are routed to
        // ActionDispatcher2.
        if (captureMode == "automatic") {
            monitorJob?.cancel()
            monitorJob = null
            contentChangeBridge.callback = ActionDispatcher2(this,24)
            return
        }
        // Any mode other than the two continuous ones leaves the current job and bridge callback
        // unchanged.
        if (!(captureMode == "alwayscapture" || captureMode == "captureanimation")) {
            // 其他模式都忽略
            return
        }
        // 总是高帧率截屏，用于动画分析
        contentChangeBridge.callback = { _: String -> }
        // Cancelling the previous job ensures only one loop runs when this method is called
        // repeatedly.
        monitorJob?.cancel()
        // Repeats as fast as main-thread dispatch allows; it spins even while
        // contentChangeCallback is null, and it stops at withContext or isActive once cancelled.
        monitorJob = scope.launch {
            while (isActive) {
                withContext(Dispatchers.Main) {
                    contentChangeCallback?.invoke()
                }
            }
        }
    }

    override fun destroy() {
        // Cancelling the scope ends the monitor loop, and any later launch from this scope will
        // not run.
        super.destroy()
        scope.cancel()
    }

    override fun getWebView(): WebView {
        return this
    }

    /**
     * 当h5退出的时候需要执行的回调
     */
    override fun exit() {
        KLog.i("NoTouchWebView","exit: ")
    }

    override fun loadUrl(url: String, additionalHttpHeaders: MutableMap<String, String>) {
        // Language parameters are appended to every URL, including loads requested through the
        // proxy.
        super.loadUrl(UrlParamUtils.appendLanguageParams(url), additionalHttpHeaders)
    }

    override fun loadUrl(url: String) {
        super.loadUrl(UrlParamUtils.appendLanguageParams(url))
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Consumes no touch event, so each one is treated as unhandled by this view.
        return false
    }

    fun setOnContentChangeCallback(callback: () -> Unit) {
        // Stores the callback, then reruns monitoring under the current captureMode.
        this.contentChangeCallback = callback
        startMonitorContentChange()
    }

    /**
     * 设置页面加载完成回调
     */
    fun setOnPageLoadedCallback(callback: () -> Unit) {
        this.pageLoadedCallback = callback
    }
    /**
     * The API script is injected only when the view's current URL passes checkJsBridgeDomain; the
     * DOM change script is injected for every page.
     */
    fun injectJSOnLoad(webView: WebView?) {
        //JsBridge 域名下注入 API 脚本，DOM 变化脚本总是注入
        webView?.run {
            if (WebViewUtils.checkJsBridgeDomain(webView.url)) {
                evaluateJavascript(WebViewUtils.webViewApiInjectJs, null)
            }
        }
        webView?.evaluateJavascript(WebViewUtils.webDomChangeJs, null)
    }

    override fun updateCaptureMode(mode: String) {
        KLog.i("NoTouchWebView","updateCaptureMode: mode=$mode")
        // Stores the mode before restarting monitoring, since startMonitorContentChange reads
        // captureMode.
        captureMode = mode
        startMonitorContentChange()
    }

    /** Runs a page's JS method on the activity tracked at that moment; none tracked, nothing runs. */
    class ActivityJsMethodDelegate : JsMethodDelegate {
        override fun executeJsMethod(listener: ExecuteJsMethod) {
            // Reads ActivityTracker.currentActivity, whereas checkIsFinish above reads
            // ActivityTracker.activity.
            ActivityTracker.currentActivity?.let { listener.onExecuteJsMethod(it) }
        }
    }
}
