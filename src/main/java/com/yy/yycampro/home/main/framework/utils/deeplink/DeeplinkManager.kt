/*
 * Routes deeplink actions from the home activity to handlers, choosing the handler by the action
 * string. handleDeeplink runs most handlers directly on the caller's thread. It launches the
 * beauty test in the activity's lifecycle scope, and forwards platform authentication results with
 * null parameter values turned into empty strings. Exceptions thrown synchronously by a handler
 * are logged, not propagated. A missing service, parameter or URL makes a handler log or do
 * nothing, and the caller is never told.
 */
package com.yy.yycampro.home.main.framework.utils.deeplink

import android.app.Activity
import android.content.Context
import android.net.Uri
import androidx.lifecycle.lifecycleScope
import com.yy.yycampro.baselib.api.home.ITouchService
import com.yy.yycampro.baselib.framework.webview.WebViewActivity
import com.yy.yycampro.baselib.framework.webview.WebViewUtils
import com.yy.yycampro.baselib.utils.ext.showToast
import com.yy.yycampro.home.main.HomeActivity
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import unnamed.AxisCenter
import unnamed.BeautyTestServiceV2
import unnamed.DeeplinkData
import unnamed.ServiceAccessor

/**
 * Deeplink Manager
 *
 * Dedicated to handle app deeplink actions
 */
object DeeplinkManager {

    private const val TAG = "DeeplinkManager"

    /** Supported Schemes */
    val SCHEMES = arrayOf("yycamerapro", "yycampro")

    private object Holder {
    }

    /**
     * Handle Deeplink
     */
    internal fun handleDeeplink(activity: HomeActivity, deeplinkData: DeeplinkData) {
        val action = deeplinkData.action
        KLog.i(TAG, "handleDeeplink: $deeplinkData")

        // This catch covers only synchronous work, so an exception inside the coroutine launched
        // for beauty_test escapes it.
        try {
            when (action) {
                "open_lab" -> handleOpenLab()
                "enter_clean_screen" -> handleEnterCleanScreen(deeplinkData)
                "open_web" -> handleOpenWeb(activity, deeplinkData.uri)
                "switch_env" -> handleSwitchEnv()
                "open_language_setting" -> handleOpenLanguageSetting()
                "beauty_test" -> {
                    // lifecycleScope is cancelled when the activity is destroyed, so a pending
                    // beauty test stops with it.
                    activity.lifecycleScope.launch {
                        handleBeautyTest(deeplinkData, activity)
                    }
                }
                "/web/authenticationResult" -> {
                    // If the auth service is absent, the safe call skips it silently. Each null
                    // parameter value is sent as an empty string.
                    ServiceAccessor.getPlatformAuthService()?.onPlatformAuthResult(activity, deeplinkData.params.mapValues { it.value.orEmpty() })
                }
                else -> handleUnknown(deeplinkData.action, deeplinkData.uri)
            }
        } catch (e: Exception) {
            KLog.e(TAG, "handleDeeplink error: ${e.message}", e)
        }
    }

    /**
     * Handle Open Lab Action (Debug only)
     */
    private fun handleOpenLab() {
        KLog.i(TAG, "handleOpenLab")
        KLog.w(TAG, "handleOpenLab: lab is only available in debug build")
        // This only logs and shows a toast. Nothing is opened.
        showToast("实验室仅在 Debug 版本可用", false)
    }

    /**
     * Handle EnterCleanScreen Action
     */
    private fun handleEnterCleanScreen(deeplinkData: DeeplinkData) {
        KLog.i(TAG, "handleEnterCleanScreen")
        val service = AxisCenter.serviceLookup.getService(ITouchService::class.java)
        if (service != null) {
            val action = deeplinkData.params["action"]
            // A missing or empty action parameter leaves the clean-screen state unchanged.
            if (action.isNullOrEmpty()) {
                KLog.w(TAG, "handleEnterCleanScreen: action parameter is required, use 'on' or 'off'")
                return
            }

            // Matching is case-insensitive, so action=ON and action=Off are both accepted.
            when (action.lowercase()) {
                "on" -> {
                    service.cleanScreen(true)
                    KLog.i(TAG, "handleEnterCleanScreen: clean screen turned ON")
                }
                "off" -> {
                    service.cleanScreen(false)
                    KLog.i(TAG, "handleEnterCleanScreen: clean screen turned OFF")
                }
                else -> {
                    KLog.w(TAG, "handleEnterCleanScreen: invalid action = $action, use 'on' or 'off'")
                }
            }
        } else {
            KLog.w(TAG, "handleEnterCleanScreen: ITouchService not found")
        }
    }

    /**
     * Handle Open Web Action
     */
    private fun handleOpenWeb(activity: Activity, uri: Uri) {
        // The url query parameter is read decoded. A missing url, or one that fails the domain
        // check, opens nothing and logs nothing.
        val url = uri.getQueryParameter("url")
        if (url != null && WebViewUtils.checkJsBridgeDomain(url)) {
            WebViewActivity.open(activity, url)
        }
    }

    /**
     * Handle Switch Environment Action (Debug only)
     */
    private fun handleSwitchEnv() {
        KLog.i(TAG, "handleSwitchEnv")
        // This only logs a warning. No environment is changed.
        KLog.w(TAG, "handleSwitchEnv: environment switch is only available in debug build")
    }

    /**
     * Handle Open Language Setting Action (OverseasChannel only)
     */
    private fun handleOpenLanguageSetting() {
        KLog.i(TAG, "handleOpenLanguageSetting")
        KLog.w(TAG, "handleOpenLanguageSetting: language setting is only available in overseas version")
        showToast("多语言设置仅在海外版本可用", false)
    }

    /**
     * Handle Beauty Test Action
     */
    private suspend fun handleBeautyTest(deeplinkData: DeeplinkData, ctx: Context) {
        KLog.i(TAG, "[handleBeautyTest] params=${deeplinkData.params}")
        // Runs the test synchronously. The suspend modifier adds no suspension point.
        handleManualTestInternal(ctx, deeplinkData.params)
    }

    /**
     * beauty_test?ovoId=..&name=..&renderIndex=..: starts that effect through the beauty test
     * service (renderIndex 0 when absent).
     */
    private fun handleManualTestInternal(ctx: Context, params: Map<String, String?>) {
        // A missing or non-numeric ovoId, or a missing test service, returns without logging.
        val ovoId = params["ovoId"]?.toIntOrNull() ?: return
        val service = AxisCenter.serviceLookup.getService(BeautyTestServiceV2::class.java) ?: return
        // A missing name becomes an empty string, and a missing or non-numeric renderIndex becomes
        // 0. For example, ovoId=12&renderIndex=x calls the service with 12, an empty name and 0.
        val id = service.startBeautyTestByMultiRender(ovoId, params["name"].orEmpty(), params["renderIndex"]?.toIntOrNull() ?: 0)
        KLog.i(TAG, "handleManualTestInternal: ovoId=$ovoId render=$id")
    }

    /**
     * Handle Unknown Action
     */
    private fun handleUnknown(action: String, uri: Uri) {
        // Unrecognised actions are only logged, so the caller sees no error.
        KLog.w(TAG, "handleUnknown: action = $action, uri = $uri")
    }
}
