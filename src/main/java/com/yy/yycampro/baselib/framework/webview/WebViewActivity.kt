/*
 * Hosts a WebViewFragment for a URL under a title bar, and lets the loaded page control that title
 * bar and the back action. open() starts the activity with the URL, an optional title and the id
 * of an optional destroy callback; the lambda itself waits in a shared static map until onDestroy
 * removes and runs it. onCreate reads display options from the URL's query parameters, sets up
 * window insets and back handling, then adds the fragment. setNavigationBar takes JSON from the
 * page, stores the JS callback and sets the back-interception fields that handleBackNavigation
 * reads. A back press goes, in order, to JS interception, then WebView history, then the default
 * back behavior.
 */
package com.yy.yycampro.baselib.framework.webview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.yycampro.baselib.R
import com.yy.yycampro.baselib.databinding.ActivityWebViewBinding
import com.yy.yycampro.baselib.framework.baseview.MediaPermissionActivity
import com.yy.yycampro.baselib.framework.widget.TitleView
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.launch
import org.json.JSONObject
import tv.athena.klog.api.KLog
import unnamed.CoroutineScopes
import unnamed.GsonUtils3
import unnamed.LogUtil
import unnamed.NavigationUtils
import unnamed.TextUtils2

/**
 * WebViewActivity，内嵌WebViewFragment
 */
class WebViewActivity : MediaPermissionActivity() {
    /**
     * Only the Long id travels in the Intent extras, so the lambda can stay a plain Kotlin
     * function; it lives in this process-wide map until the matching activity's onDestroy removes
     * it.
     */
    companion object {
        private const val TAG = "WebViewActivity"
        private const val INTENT_URL = "intent_url"
        private const val INTENT_TITLE = "intent_title"
        private const val INTENT_DESTROY_CALLBACK_ID = "intent_destroy_callback_id"

        /** Activity 销毁事件回调 id 生成器 */
        private val destroyCallbackIdGenerator = AtomicLong(0)

        /** Activity 销毁事件回调 map */
        private val destroyCallbackMap = ConcurrentHashMap<Long, (() -> Unit)>()

        /**
         * 通过自身WebView实现
         */
        fun open(activity: Activity, url: String, title: String? = null, onDestroy: (() -> Unit)? = null) {
            // Zero means no callback; incrementAndGet runs before the first id is stored, so real
            // ids start at 1 and never collide with it.
            var callbackId = 0L
            try {
                if (onDestroy != null) {
                    callbackId = destroyCallbackIdGenerator.incrementAndGet()
                    destroyCallbackMap[callbackId] = onDestroy
                }
                val intent = Intent(activity, WebViewActivity::class.java)
                intent.putExtra(INTENT_URL, url)
                intent.putExtra(INTENT_DESTROY_CALLBACK_ID, callbackId)
                if (null != title) {
                    intent.putExtra(INTENT_TITLE, title)
                }
                activity.startActivity(intent)
            } catch (e: Exception) {
                // If startActivity throws, no activity will ever run onDestroy for this id, so the
                // lambda is dropped here; the exception is then rethrown to the caller.
                destroyCallbackMap.remove(callbackId)
                throw e
            }
        }

        /**
         * 通过系统浏览器实现
         */
        @Suppress("unused")
        fun openByBrowser(activity: Activity, url: String) {
            // Hands the URI to whichever app handles ACTION_VIEW; unlike open, no destroy callback
            // is registered.
            val uri = Uri.parse(url)
            activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
            KLog.i(TAG, "openByBrowser: $url")
        }
    }

    /**
     * Lazy, so layoutInflater is first used when onCreate calls setContentView.
     */
    private val binding by lazy { ActivityWebViewBinding.inflate(layoutInflater, null, false) }

    private var webViewFragment: WebViewFragment? = null

    /** 当前URL */
    private var mUrl: String? = null

    /** 是否允许安卓返回按钮 */
    internal var enableAndroidBackBtn = true

    /** 安卓返回按钮id */
    internal var androidBackBtnId = 0

    /** 标题 */
    internal var mTitle: String? = null

    /** web 端返回拦截 id */
    private var mBackWebId = 0

    /** web 端拦截返回次数 */
    private var mBackInterceptCount = 0

    /** 已经通知 web 返回的次数 */
    private var mBackInvokeCount = 0

    /** Activity 销毁事件回调 id */
    private var destroyCallbackId: Long = 0L

    /** JS Callback */
    private var jsCallback: IApiModule.JsCallback? = null

    /**
     * Starts enabled; handleBackNavigation disables it just before re-dispatching, so the
     * dispatcher skips it instead of looping back here.
     */
    private val onBackNavigationCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            handleBackNavigation()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isChangingConfigurations) return
        // Removing before invoking means each callback runs at most once, and only for the
        // activity that carries its id.
        val onDestroyCallback = destroyCallbackMap.remove(destroyCallbackId)
        onDestroyCallback?.invoke()
        destroyCallbackId = 0
    }

    /**
     * When fragments sit on the back stack, this only hides the soft keyboard. Otherwise the order
     * is: full JS takeover, counted JS interception, WebView history, then leaving the page.
     */
    internal fun handleBackNavigation() {
        if (NavigationUtils.getBackStackCount(this@WebViewActivity) <= 0) {
            // 判断JS是否设置过 JS返回
            if (!enableAndroidBackBtn && 0 != androidBackBtnId && null != jsCallback) {
                KLog.i(TAG, "handleBackNavigation: androidBackBtnId=$androidBackBtnId")
                val map = mutableMapOf<String, Any>().apply {
                    put("id", androidBackBtnId)
                }
                jsCallback?.let { TextUtils2.invokeCallbackConcat("'", GsonUtils3.toJson(map), "'", it) }
                return
            }
            // JS 设置了有限的拦截返回，则优先走拦截
            if (mBackWebId > 0) {
                // The count rises before the comparison. With invokeCount 2, presses 1 and 2 go to
                // JS; press 3 gives 3 > 2, resets both counters and falls through.
                mBackInvokeCount++
                if (mBackInvokeCount <= mBackInterceptCount) {
                    KLog.i(
                        TAG,
                        "handleBackNavigation: mBackWebId=$mBackWebId, mBackInvokeCount=$mBackInvokeCount, mBackInterceptCount=$mBackInterceptCount"
                    )
                    val map = mutableMapOf<String, Any>().apply {
                        put("id", mBackWebId)
                    }
                    jsCallback?.let { TextUtils2.invokeCallbackConcat("'", GsonUtils3.toJson(map), "'", it) }
                    return
                } else {
                    // 重置 JS 的拦截返回
                    mBackInterceptCount = 0
                    // With the limit now 0, each later press fails the check and falls through
                    // until setNavigationBar supplies a new count.
                    mBackInvokeCount = 0
                }
            }

            // 如果webView能返回上一级，则返回上一级。否则退出当前页。
            if (webViewFragment?.webView?.canGoBack() == true) {
                webViewFragment?.webView?.goBack()
                return
            }
            // Disabling first makes onBackPressed skip this callback, so the activity's default
            // back behavior runs.
            onBackNavigationCallback.isEnabled = false
            onBackPressedDispatcher.onBackPressed()
            return
        } else {
            // keyboard
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm?.hideSoftInputFromWindow((currentFocus ?: View(this)).windowToken, 0)
        }
    }

    /**
     * Shown again by showBackBtn and by each new page load in onPageStarted.
     */
    fun hideBackBtn() {
        binding.titleView.setLeftIconVisibility(false)
    }

    fun showBackBtn() {
        binding.titleView.setLeftIconVisibility(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Content now draws under the system bars; the insets listener below adds the padding
        // back.
        enableEdgeToEdge()
        setContentView(binding.root)

        mUrl = intent.getStringExtra(INTENT_URL)
        mTitle = intent.getStringExtra(INTENT_TITLE)
        // The default 0 matches the id that open() uses for no callback.
        destroyCallbackId = intent.getLongExtra(INTENT_DESTROY_CALLBACK_ID, 0)

        // 全屏
        var hideStatusBar = false
        try {
            // A missing URL makes return leave onCreate entirely, so none of the setup below runs.
            val url = Uri.parse(mUrl ?: return) ?: return
            // A flag is on only for the exact value "1"; an absent parameter counts as "0".
            val isFullScreen =
                (url?.getQueryParameter("isFullScreen") ?: "0") == "1"
            hideStatusBar =
                (url?.getQueryParameter("hideStatusBar") ?: "0") == "1"
            val backgroundColor = url?.getQueryParameter("backgroundColor")
            if (isFullScreen) {
                findViewById<TitleView>(R.id.titleView)?.visibility = View.GONE
            }
            if (!backgroundColor.isNullOrEmpty()) {
                try {
                    // The value comes without a hash, e.g. backgroundColor=FF0000 becomes
                    // "#FF0000"; unparsable text throws, is logged, and leaves the default colors.
                    val colorCode = Color.parseColor("#$backgroundColor")
                    window.statusBarColor = colorCode
                    window.navigationBarColor = colorCode
                    findViewById<TitleView>(R.id.titleView)?.setBackgroundColor(colorCode)
                } catch (e: Exception) {
                    KLog.i(TAG, "onCreate: 解析backgroundColor失败，e=$e, backgroundColor=$backgroundColor")
                }
            }
        } catch (e: Exception) {
            KLog.i(TAG, "onCreate: 解析url失败，e=$e, url=$mUrl")
        }

        // 处理系统UI边距（状态栏、底部导航）
        ViewCompat.setOnApplyWindowInsetsListener(binding.contentLayout) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // hideStatusBar drops only the top padding so content extends under the status bar;
            // its value is fixed when onCreate runs.
            if (hideStatusBar) {
                v.setPadding(systemBars.left, 0, systemBars.right, systemBars.bottom)
            } else {
                v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            }
            insets
        }

        AndroidBug5497Workaround.assistActivity(this)
        // Registered with the activity as lifecycle owner, so the dispatcher removes it on
        // destroy.
        onBackPressedDispatcher.addCallback(this, onBackNavigationCallback)

        // The title-bar back icon follows the same path as the system back press.
        binding.titleView.setLeftClick {
            handleBackNavigation()
        }

        TextUtils2.logInfo("onCreate: mUrl=", mUrl, ", mTitle=", mTitle, TAG)
        mTitle?.let {
            binding.titleView.setTitleText(it)
        }

        LogUtil.info("onCreate: mUrl=", mUrl, TAG)
        webViewFragment = WebViewFragment.getInstance(mUrl ?: "", onExitClick = {
            finish()
        }, onWebEvent = object : WebViewFragment.OnWebEvent {
            // Each new page load re-enables Android back and restores the left button, so one
            // page's JS settings don't carry over; the counted interception fields are not reset
            // here.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // 每次页面开始加载，都显示返回按钮
                enableAndroidBackBtn = true
                androidBackBtnId = 0
                binding.titleView?.let {
                    it.setLeftIconVisibility(true)
                    it.setLeftEnable(true)
                    it.setLeftClick {
                        handleBackNavigation()
                    }
                }
            }

            // mTitle comes from the intent or from setTitle, so either one keeps the page's own
            // title out.
            override fun onReceivedTitle(title: String) {
                // 当没有传入 title 并且 JS 也没主动设置 title 时，使用 web 的 title
                if (null == mTitle) {
                    LogUtil.info("onReceivedTitle: title=", title, TAG)
                    findViewById<TitleView>(R.id.titleView).setTitleText(title)
                }
            }
        })

        // commitAllowingStateLoss doesn't throw if the activity state was already saved.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.content, webViewFragment!!)
            .commitAllowingStateLoss()
    }

    /**
     * All work runs in a coroutine on CoroutineScopes.uiScope, where the title bar views are
     * updated.
     */
    fun setNavigationBar(param: String, callback: IApiModule.JsCallback?) {

        CoroutineScopes.uiScope.launch {
            var backObj: JSONObject? = null
            var leftObj: JSONObject? = null
            var rightObj: JSONObject? = null
            var titleObj: JSONObject? = null
            // Replaced on every call, so back and right-button events go to the most recent
            // caller.
            jsCallback = callback
            try {
                // Malformed JSON is logged and leaves all four objects null, so only jsCallback
                // changes.
                val paramObj = JSONObject(param)
                titleObj = paramObj.optJSONObject("title")
                leftObj = paramObj.optJSONObject("leftItem")
                rightObj = paramObj.optJSONObject("rightItem")
                backObj = paramObj.optJSONObject("androidBackBtn")
                if (null != backObj) {
                    // optInt gives 0 for a missing id, which later keeps Android back enabled.
                    androidBackBtnId = backObj.optInt("id")
                }
            } catch (e: Exception) {
                TextUtils2.logErrorWithMessage(e, "setNavigationBar: e=", TAG)
            }

            if (null != titleObj) {
                try {
                    // 设置标题
                    val title = titleObj.optString("title")
                    binding.titleView.setTitleText(title)
                } catch (e: Exception) {
                    TextUtils2.logErrorWithMessage(e, "setNavigationBar: e=", TAG)
                }
            }

            if (null != leftObj) {
                try {
                    // 设置左侧按钮
                    val leftTitle = leftObj.optString("title")
                    val leftId = leftObj.optInt("id", 0)
                    val leftEnable = leftObj.optBoolean("enabled", true)
                    val leftHidden = leftObj.optBoolean("hidden")
                    val leftFrom = leftObj.optString("from")
                    // invokeCount defaults to 1: one press goes to the page, and the next falls
                    // through.
                    val invokeCount = leftObj.optInt("invokeCount", 1)
                    // 拦截返回事件
                    if (leftId > 0) {
                        mBackInvokeCount = 0
                        mBackWebId = leftId
                        mBackInterceptCount = invokeCount
                        KLog.i("WebViewActivity", "setNavigationBar#intercept back action id:%s, count:%s", mBackWebId, mBackInterceptCount)
                    }
                    if (leftTitle.isNotEmpty()) {
                        binding.titleView.setLeftText(leftTitle)
                        binding.titleView.setLeftTextVisibility(true)
                    } else {
                        binding.titleView.setLeftTextVisibility(false)
                    }
                    binding.titleView.setLeftEnable(leftEnable)
                    binding.titleView.setLeftIconVisibility(!leftHidden)
                } catch (e: Exception) {
                    TextUtils2.logErrorWithMessage(e, "setNavigationBar: e=", TAG)
                }
            }

            if (null != rightObj) {
                try {
                    // 设置右侧按钮
                    val rightTitle = rightObj.optString("title")
                    val rightId = rightObj.optInt("id")
                    val rightImg = rightObj.optString("img", "")
                    val rightEnable = rightObj.optBoolean("enabled", true)
                    val rightHidden = rightObj.optBoolean("hidden")
                    val rightTextColor = rightObj.optString("textColor")
                    binding.titleView.let {
                        if (rightHidden) {
                            it.setRightIconVisibility(false)
                        } else {
                            // Visibility is first turned on, but the image check below sets the
                            // final icon visibility from rightImg alone.
                            it.setRightIconVisibility(true)
                            if (rightTitle.isNotEmpty()) {
                                it.setRightText(rightTitle)
                                it.setRightTextVisibility(true)
                            } else {
                                it.setRightTextVisibility(false)
                            }
                            if (rightImg.isNotEmpty()) {
                                it.setRightIcon(rightImg)
                                it.setRightIconVisibility(true)
                            } else {
                                it.setRightIconVisibility(false)
                            }
                            if (rightId != 0) {
                                // The click reads jsCallback when it happens, so it reports {"id":
                                // rightId} to the latest registered callback.
                                it.setRightClick {
                                    val map = mutableMapOf<String, Any>().apply {
                                        put("id", rightId)
                                    }
                                    jsCallback?.let { callback ->
                                        TextUtils2.invokeCallbackConcat("'", GsonUtils3.toJson(map), "'", callback)
                                    }
                                }
                            }
                            it.setRightEnable(rightEnable)
                        }
                    }
                } catch (e: Exception) {
                    TextUtils2.logErrorWithMessage(e, "setNavigationBar: e=", TAG)
                }
            }

            if (null != backObj) {
                // 允许enableAndroidBackBtn时，点击系统返回按钮可以回退到上一级。否则把返回事件交给 JS
                enableAndroidBackBtn = (androidBackBtnId == 0)
            }
        }
    }

    fun setTitle(title: String) {
        KLog.i("WebViewActivity", "setTitle: $title")
        // Set at once on the caller's thread, so onReceivedTitle stops overriding it even before
        // the UI update below runs.
        mTitle = title
        CoroutineScopes.uiScope.launch {
            binding.titleView.setTitleText(title)
        }
    }
}
