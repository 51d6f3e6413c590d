/*
 * Exposes native UI and system actions to web pages through JS bridge methods marked @JsMethod.
 * Each method parses a JSON parameter string, does its work against the host Activity, the top
 * Activity or an app service, and reports a serialized ResultData. Most methods both invoke the
 * optional JS callback and return the same JSON string synchronously. Several actions finish
 * later: webViewLog, showAlertDialog, openCameraOrAlbum and launchWeChatMiniProgram return before
 * their real outcome is known, and deliver it only through the callback, via the static helpers in
 * the companion or lambdas.
 */
package com.yy.yycampro.baselib.framework.webview.method

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.text.TextUtils
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.FragmentActivity
import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.yy.mobile.js.JsApiParam
import com.yy.mobile.util.javascript.ResultData
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.taskexecutor.YYTaskExecutor
import com.yy.yycampro.baselib.api.login.ILoginService
import com.yy.yycampro.baselib.framework.baseview.MediaPermissionActivity
import com.yy.yycampro.baselib.framework.webview.IWebViewSupportMethod
import com.yy.yycampro.baselib.framework.webview.UiJsParam
import com.yy.yycampro.baselib.framework.webview.WebViewActivity
import com.yy.yycampro.baselib.framework.webview.WebViewHeightDialogFragment
import com.yy.yycampro.baselib.utils.ImageProcessor
import com.yy.yycampro.baselib.utils.ext.copyToClipboard
import com.yy.yycampro.baselib.utils.ext.showToast
import org.json.JSONArray
import org.json.JSONObject
import java.net.URLDecoder
import tv.athena.klog.api.KLog
import unnamed.ActivityTracker
import unnamed.AppContextHolder
import unnamed.AxisCenter
import unnamed.DeviceUtils
import unnamed.DispatchRunnable
import unnamed.DispatchingThunk
import unnamed.GsonUtils3
import unnamed.MetricsReportUtils
import unnamed.CompletionDispatcher
import unnamed.ScreenSize
import unnamed.ScreenUtils
import unnamed.ServiceAccessor
import unnamed.logError
import unnamed.logErrorWithMessage
import unnamed.showOneButtonDialog
import unnamed.showTwoButtonDialog

/**
 * Holds no state beyond its log tag, so one instance can serve any number of pages; the methods
 * rely on the bridge to pass the Context, UiJsParam or JsApiParam they read.
 */
class UIMethod {
    /**
     * Kept as an instance field and read by the companion through the passed UIMethod, so log
     * lines from deferred work share this method's tag.
     */
    private val TAG: String = "JsMethod-UIMethod"

    companion object {
        /** webViewLog's check of the page's log line, off the JS thread (DispatchRunnable kind 10). */
        @JvmStatic
        fun logWebViewMessage(param: String, resultData: ResultData, method: UIMethod, callback: IApiModule.JsCallback?) {
            // Parsing only validates the text; the parsed object is discarded, and a valid log
            // line leaves resultData as it was created.
            try {
                JSONObject(param)
            } catch (e: Exception) {
                resultData.code = -1
                resultData.msg = "invalid json string"
                KLog.e(method.TAG, "invalid json string")
            }
            // Uses JSONObject.quote, which wraps the payload in escaped double quotes, unlike the
            // single-quote wrapping most methods in this class use.
            callback?.invokeCallback(JSONObject.quote(GsonUtils3.toJson(resultData)))
        }

        /** The mini program's answer to the page (CompletionDispatcher kind 25). */
        @JvmStatic
        fun deliverResult(resultData: ResultData, callback: IApiModule.JsCallback?, code: Int?, result: String?) {
            // Code 1 is written whatever code the service reported; the service's result text
            // becomes the data field as is, including null.
            resultData.code = 1
            resultData.data = result
            callback?.invokeCallback("'${GsonUtils3.toJson(resultData)}'")
        }

        /** Tells the page that the alert's first (left) button was tapped. */
        @JvmStatic
        fun notifyAlertFirstButtonClicked(callback: IApiModule.JsCallback) {
            val resp = JSONObject().apply {
                put("index", 0)
                put("error", "")
            }
            // Reports index 0 with an empty error, the same response shape showAlertDialog builds
            // for its other button.
            callback.invokeCallback("'${resp}'")
        }
    }

    @JsMethod
    fun toast(
        @Param param: String?,
        @Param context: Context?,
        @Param callback: IApiModule.JsCallback?
    ): String {
        val resultData = ResultData()
        try {
            // A null or malformed param throws here and is reported as code -1 with no message.
            val json = JSONObject(param)
            val msg = json.optString("msg", "")
            val duration = json.optInt("duration", 0)
            // An empty message is flagged as an error, but execution still falls through to the
            // toast call below.
            if (TextUtils.isEmpty(msg)) {
                resultData.code = -1
                resultData.msg = "invalid msg"
            }
            // Passes true when duration is 3 or more, for example 3 or 5, and false for 0, the
            // default, or 2.
            msg.showToast(duration >= 3)
        } catch (e: Exception) {
            resultData.code = -1
        }
        val resp = GsonUtils3.toJson(resultData)
        callback?.invokeCallback("'$resp'")
        return resp
    }

    @JsMethod
    fun getScreenInfo(
        @Param context: Context,
        @Param callback: IApiModule.JsCallback?
    ): String {
        val json = JSONObject()
        try {
            var screenWidth = 0
            var screenHeight = 0
            var isLand = 0

            // A non-Activity context still yields sizes, but isLand stays 0 because orientation is
            // only read from an Activity.
            val activity = context as? Activity

            screenWidth = ScreenSize.getScreenWidth()
            screenHeight = ScreenSize.getScreenHeight()
            if (activity != null) {
                if (activity.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    isLand = 1

                }
            }

            // "w" always reports the shorter side
            if (screenWidth > screenHeight) {
                // Swaps with the also idiom: for 2400 by 1080, w becomes 1080 and h becomes 2400,
                // whatever the current orientation.
                screenWidth = screenHeight.also { screenHeight = screenWidth }
            }

            json.put("w", screenWidth)
            json.put("h", screenHeight)
            // Looks up the platform status_bar_height dimension; if the identifier is missing,
            // getIdentifier returns 0 and the height is reported as 0.
            json.put("statusBarHeight", context.resources.getIdentifier("status_bar_height", "dimen", "android").let { if (it > 0) context.resources.getDimensionPixelSize(it) else 0 })
            json.put("navigationBarHeight", ScreenUtils.getNavigationBarHeight())
            json.put("isLand", isLand)
            json.put("density", AppContextHolder.getAppContext().resources.displayMetrics.density)

            // Sends the JSON object quoted as a string literal, so the page receives text that it
            // must parse itself.
            callback?.invokeCallback(JSONObject.quote(json.toString()))

        } catch (e: Exception) {
            e.logErrorWithMessage("getScreenInfo: ", TAG)
        }
        // Serializes the JSON text again as a JSON string; on an exception this is whatever fields
        // were put before the failure.
        return GsonUtils3.toJson(json.toString())
    }

    @JsMethod
    @JvmName("goTo") // goto is a reserved word in Java, and the Java binder calls it
    fun goto(
        @Param param: String,
        @Param context: Context?,
        @Param callback: IApiModule.JsCallback?,
        @Param jsParam: UiJsParam?
    ): String {
        val resultData = ResultData()
        try {
            KLog.i(TAG, "goto param:" + param)
            val json = JSONObject(param)
            val uri = json.optString("uri", "")
            val from = json.optString("from")

            // optString never returns null here because a default is given, so only the empty
            // check matters.
            if (uri == null || uri.isEmpty()) {
                resultData.code = -1
                resultData.msg = "invalid uri"
            } else if (context != null && context is Activity) {
                // The prefixes are tested independently, not as else branches, and a uri that
                // matches none still reports success.
                if (uri.startsWith("yymobile://Web/Features/5/Url/")) {
                    // replace removes every occurrence, not only the prefix; the rest is
                    // URL-decoded, so a%20b opens as a b.
                    val webUrl = uri.replace("yymobile://Web/Features/5/Url/", "")
                    WebViewActivity.open(context, URLDecoder.decode(webUrl))
                }
                if (uri.startsWith("yycam:///Web/Url?url=")) {
                    val webUrl = uri.replace("yycam:///Web/Url?url=", "")
                    WebViewActivity.open(context, URLDecoder.decode(webUrl))
                }

                if (uri.startsWith("yycampro:///web/url?url=")) {
                    val webUrl = uri.replace("yycampro:///web/url?url=", "")
                    WebViewActivity.open(context, URLDecoder.decode(webUrl))
                }

                if (uri.startsWith("goto:///open/browser?url=")) {
                    val webUrl = uri.replace("goto:///open/browser?url=", "")
                    WebViewActivity.openByBrowser(context, URLDecoder.decode(webUrl))
                }

                if (uri.startsWith("goto:///open/authenticationsession?url=")) {
                    // The full uri, prefix included, is handed to the platform auth service; if
                    // that service is absent, nothing happens.
                    ServiceAccessor.getPlatformAuthService()?.startPlatformAuth(context, uri)
                }

            } else {
                KLog.w(TAG, "stop goto uri, invalid context.")
                resultData.code = -1
            }
        } catch (e: Exception) {
            KLog.e(TAG, e.toString())
            resultData.code = -1
        }
        val resp = GsonUtils3.toJson(resultData)
        callback?.invokeCallback("'${resp}'")
        return resp
    }

    @JsMethod
    fun webViewLog(
        @Param param: String,
        @Param callback: IApiModule.JsCallback?
    ): String {
        val resultData = ResultData()
        KLog.i(TAG, "webViewLog  = $param")

        // The JSON check runs as an executor task, so the string returned below is serialized
        // before that task can change resultData.
        YYTaskExecutor.execute(DispatchRunnable(10, param, resultData, this, callback))
        return GsonUtils3.toJson(resultData)
    }

    @JsMethod
    fun setNavigationBarAppearance(
        @Param param: String?,
        @Param context: Context?,
        @Param callback: IApiModule.JsCallback?
    ): String {
        // Does nothing but acknowledge, sending the JSON encoding of an empty string.
        callback?.invokeCallback("'${GsonUtils3.toJson("")}'")
        return ""
    }

    @JsMethod
    fun setNavigationBarTitle(
        @Param param: String,
        @Param context: Context?,
        @Param callback: IApiModule.JsCallback?,
        @Param jsParam: UiJsParam?
    ): String {
        val resultData = ResultData()
        KLog.i(TAG, "setNavigationBarTitle param:" + param)
        try {
            val title = JSONObject(param).optString("title", "")
            // Reads the page's own holder instead of the top Activity; in any host that is not a
            // WebViewActivity, the title is left unchanged and success is still reported.
            val currentActivity = jsParam?.contextHolder?.get() as? WebViewActivity
            currentActivity?.title = title
        } catch (e: Exception) {
            resultData.code = -1
            e.logErrorWithMessage("setNavigationBarTitle: e=", TAG)
        }
        val resp = GsonUtils3.toJson(resultData)
        callback?.invokeCallback("'$resp'")
        return resp
    }

    @JsMethod
    fun openCameraOrAlbum(
        @Param param: String,
        @Param context: Context?,
        @Param callback: IApiModule.JsCallback?,
        @Param webViewJsParam: UiJsParam?
    ): String {
        val resultData = ResultData()
        try {
            KLog.i(TAG, "openCameraOrAlbum param:" + param)
            val json = JSONObject(param)
            // A missing type defaults to 3, the album path; only 2 means the camera.
            val type = json.optString("type", "3")
            val source = if (type == "2") "camera" else "photoLibrary"
            // The metric is reported before any capture, so even an unknown type is counted as
            // photoLibrary.
            MetricsReportUtils.reportReturnCodeWithDefaults(
                6,
                "feed/customer_service/photo_source/select",
                0L,
                null,
                hashMapOf("source" to source)
            )
            // Only a MediaPermissionActivity can take or pick photos; with any other top Activity
            // no callback is ever invoked.
            val activity = ActivityTracker.topActivity as? MediaPermissionActivity
            if (activity != null) {
                when (type) {
                    "2" -> {
                        // The lambda runs after the user returns from the camera, long after this
                        // method has returned its own result.
                        activity.takePhoto { uris ->
                            val uri = uris.firstOrNull()
                            if (uri != null) {
                                val cacheFileName =
                                    ImageProcessor.buildCacheFileName(activity, uri)
                                // The same image is encoded twice, once bounded to 1920 by 1920
                                // and once to 128 by 128; the large one is stored under thumbnail.
                                val base64 =
                                    ImageProcessor.uriToBase64(activity, uri, 1920, 1920)
                                val thumbnail =
                                    ImageProcessor.uriToBase64(activity, uri, 128, 128)
                                val resultArray = JSONArray()
                                val item = JSONObject()
                                item.put("thumbnail", base64)
                                item.put("smallThumbnail", thumbnail)
                                item.put("localFileName", cacheFileName)
                                resultArray.put(item)

                                // On success the page receives a one-item JSON array, not a
                                // ResultData object, wrapped in single quotes.
                                val resp = "'${resultArray}'"
                                callback?.invokeCallback(resp)
                            } else {
                                // An empty uri list, such as a cancelled capture, reports code -1
                                // through the shared resultData.
                                resultData.code = -1
                                callback?.invokeCallback("'${GsonUtils3.toJson(resultData)}'")
                            }
                        }
                    }
                    "3" -> {
                        // Asks for at most one image; the result is shaped exactly like the camera
                        // branch.
                        activity.pickImage(1) { uris ->
                            val uri = uris.firstOrNull()
                            if (uri != null) {
                                val cacheFileName =
                                    ImageProcessor.buildCacheFileName(activity, uri)
                                val base64 =
                                    ImageProcessor.uriToBase64(activity, uri, 1920, 1920)
                                val thumbnail =
                                    ImageProcessor.uriToBase64(activity, uri, 128, 128)
                                val resultArray = JSONArray()
                                val item = JSONObject()
                                item.put("thumbnail", base64)
                                item.put("smallThumbnail", thumbnail)
                                item.put("localFileName", cacheFileName)
                                resultArray.put(item)

                                val resp = "'${resultArray}'"
                                callback?.invokeCallback(resp)
                            } else {
                                resultData.code = -1
                                callback?.invokeCallback("'${GsonUtils3.toJson(resultData)}'")
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            KLog.e(TAG, e.toString())
            resultData.code = -1
            callback?.invokeCallback("'${GsonUtils3.toJson(resultData)}'")
        }
        // Returned before any photo arrives, so it never reflects the capture outcome.
        return GsonUtils3.toJson(resultData)
    }

    @JsMethod
    fun launchWeChatMiniProgram(
        @Param jsonParam: String,
        @Param jsParam: JsApiParam?,
        @Param callback: IApiModule.JsCallback?
    ): String {
        val resultData = ResultData()

        try {
            val jsonObject = JSONObject(jsonParam)
            val miniUsername = jsonObject.optString("userName", "")
            val miniProgramType = jsonObject.optInt("miniProgramType", 0)
            val path = jsonObject.optString("path", "")
            val loginService = AxisCenter.serviceLookup.getService(ILoginService::class.java)
            // The launch result reaches the page later through CompletionDispatcher kind 25; no
            // callback is sent on this synchronous path, and if the login service is missing, none
            // is sent at all.
            loginService?.launchMiniProgram(miniUsername,path,miniProgramType){ code, result ->
                CompletionDispatcher(25, resultData, callback).invoke(code, result)
            }
            // Code 1 here only means the request was handed off, not that the mini program opened.
            resultData.code = 1
            resultData.data = ""
        } catch (e: Throwable) {
            KLog.e(TAG, "stop invoke OpenNotificationPermission,invalid error=${e}")
            // Failures use code 0 here, while most other methods in this class use -1.
            resultData.code = 0
            resultData.msg = e.message.orEmpty()
            callback?.invokeCallback("'${GsonUtils3.toJson(resultData)}'")
            return GsonUtils3.toJson(resultData)
        }
        return GsonUtils3.toJson(resultData)
    }

    @JsMethod
    fun lgnBindMobileSuccess( @Param jsonParam: String,
                              @Param jsParam: JsApiParam?,
                              @Param callback: IApiModule.JsCallback?
    ) : String{    val resultData = ResultData()

        try {
            val jsonObject = JSONObject(jsonParam)
            val credit = jsonObject.optString("credit", "")
            val yyuid = jsonObject.optString("yyuid", "")
            val loginService = AxisCenter.serviceLookup.getService(ILoginService::class.java)
            // The result is reported as success once the call is made; any outcome of the service
            // call is not awaited.
            loginService?.lgnBindMobileSuccess(credit,yyuid)
            resultData.code = 1
            resultData.data = ""
        } catch (e: Throwable) {
            KLog.e(TAG, "stop invoke lgnBindMobileSuccess,invalid error=${e}")
            resultData.code = 0
            resultData.msg = e.message.orEmpty()
            callback?.invokeCallback("'${GsonUtils3.toJson(resultData)}'")
            return GsonUtils3.toJson(resultData)
        }
        callback?.invokeCallback("'${GsonUtils3.toJson(resultData)}'")
        return GsonUtils3.toJson(resultData)

    }

    @JsMethod
    fun setPullRefreshEnable(
        @Param jsonParam: String,
        @Param jsParam: JsApiParam?,
        @Param callback: IApiModule.JsCallback?
    ): String {
        val resultData = ResultData()
        // Only acknowledges with a default ResultData; pull-to-refresh is not touched.
        callback?.invokeCallback("'${GsonUtils3.toJson(resultData)}'")
        return GsonUtils3.toJson(resultData)
    }

    @JsMethod
    fun openNotificationPermission(
        @Param jsonParam: String,
        @Param jsParam: JsApiParam?,
        @Param callback: IApiModule.JsCallback?
    ): String {
        val resultData = ResultData()

        try {
            val appContext = AppContextHolder.getAppContext()
            val notificationManagerCompat = NotificationManagerCompat.from(appContext)
            // The state is read before settings are opened, so data reports 1 or 0 as it was
            // before the user could change it.
            val areNotificationsEnabled = notificationManagerCompat.areNotificationsEnabled()
            DeviceUtils.openNotificationSettings()
            resultData.code = 1
            resultData.data = if (areNotificationsEnabled) "1" else "0"
        } catch (e: Throwable) {
            KLog.e(TAG, "stop invoke OpenNotificationPermission,invalid error=${e}")
            resultData.code = 0
            resultData.msg = e.message.orEmpty()
            callback?.invokeCallback("'${GsonUtils3.toJson(resultData)}'")
            return GsonUtils3.toJson(resultData)
        }
        callback?.invokeCallback("'${GsonUtils3.toJson(resultData)}'")
        return GsonUtils3.toJson(resultData)
    }

    @JsMethod
    fun getOrientation(
        @Param context: Context?,
        @Param callback: IApiModule.JsCallback?
    ): String {
        val json = JSONObject()
        try {
            if (context != null) {
                // A null context is reported as portrait, the same as a real portrait
                // configuration.
                if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    json.put("isLandscape", 1)
                } else {
                    json.put("isLandscape", 0)
                }
            } else {
                json.put("isLandscape", 0)
            }
            callback?.invokeCallback("'${json}'")
        } catch (e: Exception) {
            e.logErrorWithMessage("getOrientation: ", TAG)
        }
        // Quoted and then JSON-encoded again, so the return value is a string nested twice, unlike
        // the single-quoted callback payload.
        return GsonUtils3.toJson(JSONObject.quote(json.toString()))
    }

    @JsMethod
    fun isDarkMode(@Param param: String, @Param callback: IApiModule.JsCallback?): String {
        // Always reports false; param is ignored.
        callback?.invokeCallback("'${GsonUtils3.toJson(false)}'")
        return false.toString()
    }

    @JsMethod
    fun setNavigationBar(
        @Param param: String,
        @Param context: Context?,
        @Param callback: IApiModule.JsCallback?,
        @Param jsParam: UiJsParam?
    ): String {
        val resultData = ResultData()
        KLog.i(TAG, "setNavigationBar param:" + param)
        try {
            // Acts on the top Activity rather than the page's own holder, so a page hosted
            // elsewhere may not change anything while success is still reported.
            val activity = ActivityTracker.topActivity as? WebViewActivity
            // The callback is also passed to the Activity, in addition to the acknowledgment sent
            // below.
            activity?.setNavigationBar(param,callback)
        } catch (e: Exception) {
            e.logErrorWithMessage("setNavigationBar: ", TAG)
        }
        callback?.invokeCallback("'${GsonUtils3.toJson(resultData)}'")
        return GsonUtils3.toJson(resultData)
    }

    @JsMethod
    fun gotoBrowser(
        @Param param: String,
        @Param context: Context?,
        @Param callback: IApiModule.JsCallback?
    ): String {
        val resultData = ResultData()
        // Malformed JSON becomes an empty url and is reported as invalid url.
        val url = try { JSONObject(param).optString("url", "") } catch (e: Exception) { "" }
        if (url.isNullOrBlank()){
            resultData.code = -1
            resultData.msg = "invalid url"
        }else if (context is Activity){
            // A context that is not an Activity skips opening, but the result keeps its default
            // code.
            WebViewActivity.openByBrowser(context, url)
        }
        val resp = GsonUtils3.toJson(resultData)
        callback?.invokeCallback("'$resp'")
        return resp
    }

    @JsMethod
    fun showBackBtn(
        @Param param: String,
        @Param context: Context?,
        @Param callback: IApiModule.JsCallback?,
        @Param jsParam: UiJsParam?
    ): String {
        val resultData = ResultData()
        KLog.i(TAG, "showBackBtn param:" + param)
        try {
            // Like setNavigationBar, acts on the top Activity; a non-WebViewActivity top makes
            // this a no-op that still reports success.
            val activity = ActivityTracker.topActivity as? WebViewActivity
            activity?.showBackBtn()
        } catch (e: Exception) {
            e.logErrorWithMessage("showBackBtn: ", TAG)
        }
        callback?.invokeCallback("'${GsonUtils3.toJson(resultData)}'")
        return GsonUtils3.toJson(resultData)
    }

    @JsMethod
    fun hideBackBtn(
        @Param param: String,
        @Param context: Context?,
        @Param callback: IApiModule.JsCallback?,
        @Param jsParam: UiJsParam?
    ): String {
        val resultData = ResultData()
        KLog.i(TAG, "hideBackBtn param:" + param)
        try {
            val activity = ActivityTracker.topActivity as? WebViewActivity
            activity?.hideBackBtn()
        } catch (e: Exception) {
            e.logErrorWithMessage("hideBackBtn: ", TAG)
        }
        callback?.invokeCallback("'${GsonUtils3.toJson(resultData)}'")
        return GsonUtils3.toJson(resultData)
    }

    @JsMethod
    fun showAlertDialog(
        @Param param: String,
        @Param context: Context,
        @Param callback: IApiModule.JsCallback?
    ): String {
        val resultData = ResultData()
        try {
            val json = JSONObject(param)
            val message = json.optString("message", "")
            val title = json.optString("title", "")
            val buttons = json.optJSONArray("buttons")
            // Parsing happens here, but every check and dialog runs later on the main thread; the
            // value returned below is built before that and cannot report a bad parameter.
            YYTaskExecutor.postToMainThread {
                // Requires a FragmentActivity context, a non-empty message and at least one
                // button; otherwise the param error is sent from the main thread.
                if (context is FragmentActivity && message.length > 0 && buttons != null && buttons.length() > 0){
                    // Index is 0 for one button and 1 for two, and is the value reported when the
                    // first lambda of either dialog fires.
                    val index = if (buttons.length() == 1) 0 else 1
                    if (buttons.length() == 1){
                        with(context.supportFragmentManager){
                            // With three or more buttons neither branch matches, so no dialog is
                            // shown and the callback is never invoked.
                            showOneButtonDialog(title, message, buttons.getString(0), {
                                val resp = JSONObject().apply {
                                    put("index", index)
                                    put("error", "")
                                }
                                callback?.invokeCallback("'${resp}'")
                            })
                        }
                    }else if (buttons.length() == 2){
                        with(context.supportFragmentManager){
                            // Button texts go in reverse JSON order, buttons[1] then buttons[0];
                            // the first lambda reports index 1 to match buttons[1].
                            showTwoButtonDialog(title, message, false, buttons.getString(1), buttons.getString(0), {
                                val resp = JSONObject().apply {
                                    put("index", index)
                                    put("error", "")
                                }
                                callback?.invokeCallback("'${resp}'")
                            }, {
                                // The other button's click goes through DispatchingThunk kind 22,
                                // and only when a callback exists.
                                if (callback != null) DispatchingThunk(callback, 22).invoke()
                            })
                        }
                    }
                }else{
                    resultData.code = -1
                    resultData.msg = "param error: paramJson=$json"
                    callback?.invokeCallback("'${GsonUtils3.toJson(resultData)}'")
                }
            }
        }catch (e: Exception){
            e.logErrorWithMessage("showAlertDialog: e=",TAG)
            resultData.code = -1
            resultData.msg = "invalid param"
            callback?.invokeCallback("'${GsonUtils3.toJson(resultData)}'")
        }
        return GsonUtils3.toJson(resultData)
    }

    @JsMethod
    fun popViewController(
        @Param param: String,
        @Param context: Context?,
        @Param callback: IApiModule.JsCallback?,
        @Param jsParam: UiJsParam?
    ): String {
        val resultData = ResultData()
        try {
            KLog.i(TAG, "popViewController param:" + param)

            // The web view comes from the page's own holder; if it is missing or does not
            // implement IWebViewSupportMethod, nothing closes and success is reported.
            val webViewInst = jsParam?.webViewHolder?.get() as? IWebViewSupportMethod
            webViewInst?.exit()
        } catch (e: Exception) {
            KLog.e(TAG, e.toString())
            resultData.code = -1
        }
        val resp = GsonUtils3.toJson(resultData)
        callback?.invokeCallback("'$resp'")
        return resp
    }

    @JsMethod
    fun dismissViewController(
        @Param param: String,
        @Param context: Context?,
        @Param callback: IApiModule.JsCallback?,
        @Param jsParam: UiJsParam?
    ): String {
        val resultData = ResultData()
        try {
            KLog.i(TAG, "dismissViewController param:" + param)

            // Performs the same exit as popViewController; the two names lead to one behaviour.
            val webViewInst = jsParam?.webViewHolder?.get() as? IWebViewSupportMethod
            webViewInst?.exit()
        } catch (e: Exception) {
            KLog.e(TAG, e.toString())
            resultData.code = -1
        }
        val resp = GsonUtils3.toJson(resultData)
        callback?.invokeCallback("'$resp'")
        return resp
    }

    @JsMethod
    fun copyText(
        @Param param: String,
        @Param callback: IApiModule.JsCallback?
    ): String {
        val resultData = ResultData()
        try {
            val jsonObject = JSONObject(param)
            // getString throws when text is missing, so that case takes the failure path.
            val text = jsonObject.getString("text")
            AppContextHolder.getAppContext().copyToClipboard(text, "")
            // The callback gets the bare text 0 on success and 1 on failure, not a ResultData,
            // while the return value is always a default ResultData.
            callback?.invokeCallback("0")
        } catch (e: Exception) {
            callback?.invokeCallback("1")
            logError("copyText error:", e.message, TAG)
        }
        return GsonUtils3.toJson(resultData)
    }

    @JsMethod
    fun onModifyPasswordResult(
        @Param param: String?,
        @Param context: Context?,
        @Param callback: IApiModule.JsCallback?
    ):String{
        context?.let {
            // Restarts the launcher Activity in a fresh task; if the package has no launch intent,
            // none is started, but the process is still killed.
            val intent = it.packageManager.getLaunchIntentForPackage(it.packageName)
            if (intent != null) {
                val mainIntent = Intent.makeRestartActivityTask(intent.component)
                it.startActivity(mainIntent)
            }
            // Ends this process right away, so the empty return and the callback are never
            // delivered; with a null context nothing happens at all.
            android.os.Process.killProcess(android.os.Process.myPid())
        }
        return ""
    }

    @JsMethod
    fun logout(
        @Param param: String?,
        @Param context: Context?,
        @Param callback: IApiModule.JsCallback?
    ): String {
        // Logout is fired without waiting; the page gets the JSON encoding of an empty string
        // while the method itself returns an empty string.
        AxisCenter.serviceLookup.getService(ILoginService::class.java)?.logout()
        val resp = GsonUtils3.toJson("")
        callback?.invokeCallback("'$resp'")
        return ""
    }

    @JsMethod
    fun openHalfWindow(
        @Param jsonParam: String,
        @Param jsParam: JsApiParam?,
        @Param callback: IApiModule.JsCallback?
    ): String {
        val resultData = ResultData()

        try {
            val jsonObject = JSONObject(jsonParam)
            val heightUrl = jsonObject.optString("url", "")
            // A missing ratio defaults to 2.5, which is passed on below as 250.
            val heightRatio = jsonObject.optDouble("heightRatio", 2.5)
            // A negative default is passed through unchanged to the dialog when dimAmount is
            // absent.
            val heightDimAmount = jsonObject.optDouble("dimAmount", -1.0)
            val backgroundColorStr = jsonObject.optString("backgroundColor", "")
            val cornerRadius = jsonObject.optInt("cornerRadius", 0)
            val autoDismiss = jsonObject.optBoolean("autoDismiss", false)
            
            // An empty url stops before any dialog, sending and returning code -1 with its own
            // early return.
            if (heightUrl.isEmpty()) {
                resultData.code = -1
                resultData.msg = "url is empty"
                callback?.invokeCallback("'${GsonUtils3.toJson(resultData)}'")
                return GsonUtils3.toJson(resultData)
            }

            // Needs the page's holder to be a FragmentActivity; otherwise the dialog is silently
            // skipped and code 0 is still reported.
            jsParam?.contextHolder?.get()?.let { contextHolder ->
                val activity = contextHolder as? Activity
                activity?.let {
                    val fragmentActivity = activity as? FragmentActivity
                    fragmentActivity?.let {

                        // 将 heightRatio 转换为百分比 (2.5 -> 250)
                        val dialog = WebViewHeightDialogFragment.getInstance(
                            heightUrl, (heightRatio * 100).toInt(), 1,
                            dimAmount = heightDimAmount,
                            backgroundColor = backgroundColorStr?.let { colorStr ->
                                try {
                                    // Accepts forms such as #RRGGBB; an absent or unparsable value
                                    // becomes null and then white through the elvis below.
                                    android.graphics.Color.parseColor(colorStr)
                                } catch (e: Exception) {
                                    null // 解析失败时传 null，使用默认颜色
                                }
                            } ?: android.graphics.Color.WHITE,
                            cornerRadius = cornerRadius,
                            autoDismiss = autoDismiss
                        )
                        // Shown under the fixed tag openHalfWindow.
                        dialog.show(it.supportFragmentManager, "openHalfWindow")

                    }
                }
            }

            // Success here is code 0, while launchWeChatMiniProgram and openNotificationPermission
            // use 1 for success.
            resultData.code = 0
            resultData.data = ""
        } catch (e: Throwable) {
            KLog.e(TAG, "stop invoke openHalfWindow,invalid error=${e}")
            resultData.code = -1
            resultData.msg = e.message.orEmpty()
        }

        // The callback string is wrapped in single quotes; the returned value is the same JSON
        // without them.
        val resp = "'${GsonUtils3.toJson(resultData)}'"
        KLog.i(TAG, "openHalfWindow: callback=$callback, resp=$resp")
        callback?.invokeCallback(resp)
        return GsonUtils3.toJson(resultData)
    }

}
