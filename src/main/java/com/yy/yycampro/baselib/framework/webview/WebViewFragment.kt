/*
 * Hosts one WebView that loads a URL passed in the fragment arguments and connects it to the
 * native JS bridges and to the RPC and lock managers. getInstance puts the URL and background
 * color in the arguments and sets the exit and event callbacks on the instance. onViewCreated
 * reads the arguments, configures the WebView, starts loading, registers the bridges and
 * subscribes to native-to-web notifications. The WebViewClient tracks load timing and main-frame
 * failure in webPageLoadStart and mainFrameLoadFailed, reports success or failure per page, and
 * injects the core JS SDK into jsbridge-domain pages. onDestroyView tears the WebView down and
 * nulls mWebView, after which the bridge proxy's WebView calls do nothing.
 */
package com.yy.yycampro.baselib.framework.webview

import com.yy.yycampro.baselib.R
import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.ColorInt
import androidx.lifecycle.lifecycleScope
import com.yy.mobile.js.IProxyWebviewApi
import com.yy.mobile.js.JsApiParam
import com.yy.mobile.js.NewYYJSInterface
import com.yy.mobile.js.NewYYJSInterfaceAdapter
import com.yy.yycampro.baselib.framework.webview.rpc.AndroidRPCBridge
import com.yy.yycampro.baselib.framework.webview.rpc.WebLockManager
import com.yy.yycampro.baselib.framework.webview.rpc.WebRPCManager
import kotlinx.coroutines.launch
import org.json.JSONObject
import tv.athena.klog.api.KLog
import unnamed.BaseFragment
import unnamed.LogUtil
import unnamed.MetricsReportUtils
import unnamed.UrlParamUtils
import java.io.ByteArrayInputStream
import java.lang.ref.WeakReference

/**
 * WebViewFragment - 内嵌WebView的Fragment
 */
open class WebViewFragment : BaseFragment(), IWebViewSupportMethod {

    /**
     * Host callbacks. onReceivedTitle gets an empty string when WebView supplies a null title.
     * onPageStarted fires after the lock and RPC cleanup for the new page.
     */
    interface OnWebEvent {
        fun onReceivedTitle(title: String)

        fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?)
    }

    companion object {
        private const val TAG = "WebViewFragment"
        private const val ARG_URL = "web_url"
        private const val ARG_BACKGROUND_COLOR = "web_BackGroundColor"


        /**
         * 新版本js调用的对象，作为和native层交流的入口
         */
        @JvmStatic
        fun createJsApiParam(fragment: WebViewFragment): JsApiParam {
            // The param reaches the activity and this fragment only through weak references, so it
            // does not keep them alive. When the fragment has no activity, contextHolder is not
            // assigned.
            val param = UiJsParam()
            // activity 的弱引用
            fragment.activity?.let { param.contextHolder = WeakReference(it) }
            // 设置 H5 和 native 的交互接口
            param.jsMethodDelegate = InitJsMethodDelegate(fragment)
            // 持有 webView 弱引用
            param.webViewHolder = WeakReference(fragment)
            return param
        }


        /**
         * The default backgroundColor of -1 is the color int 0xFFFFFFFF, which is opaque white.
         * onExitClick and onWebEvent are set on the instance, not in the arguments bundle, so only
         * the URL and color are read back from arguments.
         */
        fun getInstance(
            url: String,
            @ColorInt backgroundColor: Int = -1,
            onExitClick: (() -> Unit)? = null,
            onWebEvent: OnWebEvent? = null,
        ): WebViewFragment {
            return WebViewFragment().apply {
                this.onWebEvent = onWebEvent
                this.onExitClick = onExitClick
                arguments = Bundle().apply {
                    putString(ARG_URL, url)
                    putInt(ARG_BACKGROUND_COLOR, backgroundColor)
                }
            }
        }
    }

    /**
     * Both are set in onViewCreated from the arguments. mUrl already carries the appended language
     * parameters, and it stays null when there is no URL argument, in which case nothing is
     * loaded.
     */
    private var mUrl: String? = null
    private var mBackgroundColor: Int = -1

    /**
     * It is null before onViewCreated and after onDestroyView, and every use in this class goes
     * through a null check.
     */
    var mWebView: WebView? = null


    private var onExitClick: (() -> Unit)? = null


    private var onWebEvent: OnWebEvent? = null


    /**
     * Called through IWebViewSupportMethod. It does nothing when getInstance received no exit
     * callback.
     */
    override fun exit() {
        this.onExitClick?.invoke()
    }

    override fun getWebView(): WebView? = mWebView


    /**
     * Holds the elapsedRealtime of the latest onPageStarted. It stays 0 until the first page
     * starts, and reportWebPageLoad then reports a cost of 0.
     */
    private var webPageLoadStart: Long = 0

    /**
     * Reset on every onPageStarted and set only by a main-frame error, so onPageFinished skips the
     * success report for a navigation that already reported -1.
     */
    private var mainFrameLoadFailed = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        KLog.i(TAG, "onCreateView: ")
        return inflater.inflate(R.layout.fragment_web_view, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Lock release and RPC cleanup run first, while the WebView is still usable. The WebView
        // is then blanked, detached and destroyed, and mWebView is nulled so later calls such as
        // dispatchExternalMessageToWeb return early.
        mWebView?.apply {
            // 释放 Web 锁
            WebLockManager.autoReleaseLock(this)
            // 清理 RPC 注册
            WebRPCManager.cleanWebViewRPC(this)

            // 加载空页面，触发 JS 环境销毁
            loadUrl("about:blank")

            // 清除历史记录，彻底脱离父容器引用
            clearHistory()
            (parent as? android.view.ViewGroup)?.removeView(this)

            // 销毁 WebView
            destroy()
        }

        mWebView = null
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        KLog.i(TAG, "onViewCreated: ")

        // 关闭 WebView 远程调试
        WebView.setWebContentsDebuggingEnabled(false)

        mUrl = arguments?.getString(ARG_URL)?.let { url -> UrlParamUtils.appendLanguageParams(url) }
        // Bundle.getInt returns 0 for a missing key, so the -1 fallback applies only when there
        // are no arguments at all. getInstance always writes the key.
        mBackgroundColor = arguments?.getInt(ARG_BACKGROUND_COLOR) ?: -1

        mWebView = view.findViewById(R.id.web_view)
        mWebView?.background = ColorDrawable(mBackgroundColor)

        // setupWebView relies on mUrl and mWebView being assigned above, because it configures
        // mWebView and loads mUrl.
        setupWebView()

        // 订阅 Native -> Web 的全局通知
        observeNativeToWebNotify()
    }

    /**
     * 订阅 Native -> Web 的通知
     */
    private fun observeNativeToWebNotify() {
        // 使用 Android Lifecycle 作用域，在 onDestroyView 时会自动 cancel，防止内存泄漏
        viewLifecycleOwner.lifecycleScope.launch {
            NativeToWebNotify.webNotifyEvent.collect(WebNotifyCollector(this@WebViewFragment))
        }
    }

    /**
     * Delivers a JSON text to the page's window.onExternalMessage, but only on jsbridge-domain
     * pages. A failure in evaluateJavascript is logged and not thrown.
     */
    fun dispatchExternalMessageToWeb(json: String) {
        val webView = mWebView ?: return
        if (!WebViewUtils.checkJsBridgeDomain(webView.url)) {
            LogUtil.logConcat("dispatchExternalMessageToWeb: skip, not jsbridge domain. url=", webView.url, TAG)
            return
        }
        // JSONObject.quote turns the JSON into a JavaScript string literal, so the handler
        // receives a string, not an object. For input {"a":1} it receives the string {"a":1} and
        // must parse it itself. The typeof guard makes this a no-op on pages without the handler.
        val js = "if (typeof window.onExternalMessage === 'function') { window.onExternalMessage(${JSONObject.quote(json)}); }"
        KLog.i(TAG, "dispatchExternalMessageToWeb: $js")
        runCatching {
            webView.evaluateJavascript(js, null)
        }.onFailure {
            KLog.e(TAG, "dispatchExternalMessageToWeb: evaluateJavascript failed", it)
        }
    }


    override fun updateCaptureMode(mode: String) {
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        mWebView?.apply {
            setBackgroundColor(Color.TRANSPARENT)

            // Basic configuration
            settings.javaScriptEnabled = true
            settings.useWideViewPort = true
            settings.loadWithOverviewMode = true

            // Append default user agent
            settings.userAgentString +=
                WebViewUtils.getDefaultUserAgent(settings.userAgentString)

            // Enable DOM storage
            settings.domStorageEnabled = true

            // Zoom
            settings.setSupportZoom(true)
            settings.builtInZoomControls = true
            settings.displayZoomControls = false

            // Enable media playback
            settings.mediaPlaybackRequiresUserGesture = false

            // 允许 HTTP/HTTPS 混合内容，兼容部分老页面资源加载
            settings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

            // Set cache mode
            settings.cacheMode = WebSettings.LOAD_NO_CACHE

            // Set chrome client
            webChromeClient = mChromeClient

            // Set web view client
            webViewClient = mWebViewClient

            LogUtil.logConcat("setupWebView: load url: ", mUrl, TAG)

            mUrl?.let { loadUrl(it) }

            // Exposes a new AndroidRPCBridge to page scripts under the global name
            // AndroidRPCBridge.
            addJavascriptInterface(AndroidRPCBridge(), "AndroidRPCBridge")

            // Sets jsAdapter, which shouldOverrideUrlLoading consults. While jsAdapter is null,
            // http(s) links fall through to default loading.
            initJsInterface()
        }

    }

    /**
     * 新版本js通讯,返回相关api
     */
    private val jsInterface = NewYYJSInterface(object : IProxyWebviewApi {
        // Each proxy method resolves mWebView at call time, so the bridge follows the current
        // WebView and its calls do nothing once mWebView is null.
        @SuppressLint("JavascriptInterface")
        override fun addJavascriptInterface(any: Any, objName: String) {
            mWebView?.addJavascriptInterface(any, objName)
        }

        // Reports finished when the fragment has no activity, or when the activity is finishing or
        // destroyed.
        override fun checkIsFinish(): Boolean {
            val activity = activity
            return activity == null || activity.isFinishing || activity.isDestroyed
        }

        override fun evaluateJavascript(jsUrl: String, resultCallback: ValueCallback<String>?) {
            mWebView?.evaluateJavascript(jsUrl, resultCallback)
        }

        override fun loadUrl(jsUrl: String) {
            mWebView?.loadUrl(jsUrl)
        }

        override fun removeJavascriptInterface(objName: String) {
            mWebView?.removeJavascriptInterface(objName)
        }
    })
    /**
     * Obtained from jsInterface in initJsInterface, and null before that.
     */
    private var jsAdapter: NewYYJSInterfaceAdapter? = null
    /**
     * Holds the page's pending file chooser callback, at most one at a time. It is set in
     * onShowFileChooser and cleared once answered or when the launch fails.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Registered in a property initializer, during fragment construction, because
     * registerForActivityResult must be called before the fragment is created.
     */
    private val fileChooserLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        onFileChooserResult(this, it)
    }

    private fun initJsInterface() {
        // The lambda builds a fresh JsApiParam for this fragment through createJsApiParam.
        jsInterface.initialize { createJsApiParam(this) }
        jsAdapter = NewYYJSInterfaceAdapter.obtain(jsInterface)
    }

    private val mChromeClient = object : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            onWebEvent?.onReceivedTitle(title ?: "")
        }

        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?,
        ): Boolean {
            // A chooser that is still pending is answered with null first, so the page is not left
            // waiting on it when the new callback replaces it.
            this@WebViewFragment.filePathCallback?.onReceiveValue(null)
            this@WebViewFragment.filePathCallback = filePathCallback
            val intent = fileChooserParams?.createIntent()
            // Returning true commits this fragment to answering the callback later in
            // onFileChooserResult. If the launch throws, the callback is dropped and false tells
            // WebView that no chooser was shown.
            return try {
                fileChooserLauncher.launch(intent)
                true
            } catch (_: Exception) {
                this@WebViewFragment.filePathCallback = null
                false
            }
        }
    }


    private val mWebViewClient = object : WebViewClient() {

        override fun onLoadResource(view: WebView?, url: String?) {
            super.onLoadResource(view, url)
        }

        override fun onPageFinished(view: WebView?, url: String?) {

            super.onPageFinished(view, url)

            if (!mainFrameLoadFailed) {
                reportWebPageLoad(url, "0")
            }
            // Injects the core SDK again after the load, which covers pages that the request
            // interception did not rewrite.
            injectYYApiCoreScript(view)
        }

        override fun onPageStarted(
            view: WebView?,
            url: String?,
            favicon: Bitmap?
        ) {
            KLog.i(TAG, "onPageStarted: ")
            // Timing and the failure flag are reset here, so each navigation reports against its
            // own start.
            webPageLoadStart = SystemClock.elapsedRealtime()
            mainFrameLoadFailed = false
            // 在加载新页面前尝试释放可能存在的锁
            WebLockManager.autoReleaseLock(view)
            // 清理旧页面 RPC 注册，防止跨页回调串扰
            WebRPCManager.cleanWebViewRPC(view)

            super.onPageStarted(view, url, favicon)
            // Injects early, before onPageFinished repeats the injection. injectYYApiCoreScript
            // does nothing on non-jsbridge domains.
            injectYYApiCoreScript(view)
            this@WebViewFragment.onWebEvent?.onPageStarted(view, url, favicon)
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?,
        ) {
            super.onReceivedError(view, request, error)
            KLog.i(
                TAG,
                "onReceivedError: url=${view?.url}, code=${error?.errorCode}. desc=${error?.description}"
            )
            // Only main-frame failures are reported, as code -1, with errorCode -1 when WebView
            // supplies no error. Subresource errors are only logged. The URL comes from the
            // request and falls back to the WebView's current URL.
            if (request?.isForMainFrame == true) {
                mainFrameLoadFailed = true
                reportWebPageLoad(
                    request.url?.toString() ?: view?.url,
                    "-1",
                    mapOf(
                        "errorDomain" to "webkit",
                        "errorCode" to (error?.errorCode ?: -1).toString(),
                        "stage" to "navigation"
                    )
                )
            }
        }

        /**
         * 拦截主帧 HTML，在 DOM 解析前注入 JS SDK。
         * 仅对 jsbridge 域名的 .html 页面生效。
         */
        override fun shouldInterceptRequest(
            view: WebView?,
            request: WebResourceRequest?,
        ): WebResourceResponse? {
            val url = request?.url.toString()
            // Only main-frame GETs whose URL contains ".html" or ends with "/" are considered. For
            // example, a path ending in /index.html?x=1 matches through contains, while a path
            // ending in /app is loaded normally.
            if (request?.isForMainFrame == true && request?.method == "GET" && (url.contains(".html") || url.endsWith("/"))) {
                if (WebViewUtils.checkJsBridgeDomain(url)) {
                    var conn: java.net.HttpURLConnection? = null
                    try {
                        KLog.i(TAG, "shouldInterceptRequest: inject JS to HTML, url=${request?.url}")
                        // The page is fetched again here with the WebView's request headers and
                        // cookies. Redirects are not followed, so any status other than 200,
                        // including a 302, returns null and WebView loads the URL itself.
                        conn = java.net.URL(url).openConnection() as java.net.HttpURLConnection
                        conn.instanceFollowRedirects = false
                        for ((key, value) in request?.requestHeaders.orEmpty()) {
                            conn.setRequestProperty(key, value)
                        }
                        android.webkit.CookieManager.getInstance().getCookie(url)?.let {
                            conn.setRequestProperty("Cookie", it)
                        }
                        if (conn.responseCode != java.net.HttpURLConnection.HTTP_OK) {
                            return null
                        }
                        // The body is read as UTF-8, and the SDK script is inserted after every
                        // literal "<head>". A page whose tag carries attributes, such as <head
                        // lang="en">, is served unchanged.
                        val html = conn.inputStream.bufferedReader().use { it.readText() }
                        val injected = html.replace(
                            "<head>",
                            "<head><script>${WebViewUtils.webViewApiInjectJs}</script>"
                        )
                        return WebResourceResponse(
                            "text/html", "UTF-8",
                            ByteArrayInputStream(injected.toByteArray())
                        )
                    } catch (_: Exception) {
                        // 注入失败则回退到 onPageFinished 注入
                    } finally {
                        // Runs on every path, including the early null return for a non-200 status
                        // and the swallowed exception.
                        conn?.disconnect()
                    }
                }
            }
            // null means WebView performs the request itself.
            return null
        }

        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?,
        ): Boolean {
            LogUtil.logConcat("shouldOverrideUrlLoading: url=", view?.url, TAG)
            request?.url?.let {
                val requestUrl = it.toString()
                // 非 http(s) 链接（一般是 deep link）不交给 WebView 加载
                if (!requestUrl.startsWith("http://") && !requestUrl.startsWith("https://")) {
                    // true consumes the navigation: WebView does not load it, and nothing here
                    // opens it elsewhere.
                    return true
                }
                // http(s) links go to the bridge adapter when one exists. Otherwise false lets
                // WebView load them.
                jsAdapter?.let { adapter ->
                    return adapter.shouldOverrideUrlLoading(requestUrl)
                }
            }
            return false
        }
    }

    /**
     * 在 jsbridge 域名页面注入 yyApi 核心 JS。
     */
    private fun injectYYApiCoreScript(view: WebView?) {
        val url = view?.url
        if (!WebViewUtils.checkJsBridgeDomain(url)) {
            return
        }
        // Runs only when the WebView's current URL passes the jsbridge domain check above.
        view?.evaluateJavascript(WebViewUtils.webViewApiInjectJs, null)
    }

    /**
     * Reports the URL's host, port and path plus the extra fields, which are added last and
     * replace any keys with the same name. Cost is the current time minus webPageLoadStart: a
     * start at 12000 ms and a report at 12850 ms gives 850. A URL without an explicit port reports
     * -1, and a null URL is parsed as an empty string, giving an empty host and path.
     */
    private fun reportWebPageLoad(url: String?, code: String, extra: Map<String, String> = emptyMap()) {
        val raw = url ?: ""
        val uri = try {
            Uri.parse(raw)
        } catch (_: Exception) {
            null
        }
        val host = uri?.host ?: ""
        val port = uri?.port ?: -1
        val path = uri?.path ?: ""
        val params = hashMapOf(
            "host" to host,
            "port" to port.toString(),
            "path" to path
        )
        params.putAll(extra)
        val cost = if (webPageLoadStart > 0L) {
            SystemClock.elapsedRealtime() - webPageLoadStart
        } else {
            0L
        }
        MetricsReportUtils.reportReturnCode(
            cost,
            "webv/page/load/result",
            code,
            params
        )
    }

    /**
     * fragment is always this, because the launcher passes this. A single dataString takes
     * precedence over clipData, a multiple selection gives one Uri per clipData item, and a cancel
     * or missing data gives null. The callback is answered and then cleared so it is not answered
     * twice.
     */
    private fun onFileChooserResult(fragment: WebViewFragment, result: ActivityResult) {
        val callback = fragment.filePathCallback ?: return
        val uris = if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            when {
                data?.dataString != null -> arrayOf(Uri.parse(data.dataString))
                data?.clipData != null -> {
                    val clipData = requireNotNull(data.clipData)
                    Array(clipData.itemCount) { index -> clipData.getItemAt(index).uri }
                }
                else -> null
            }
        } else {
            null
        }
        callback.onReceiveValue(uris)
        fragment.filePathCallback = null
    }
}
