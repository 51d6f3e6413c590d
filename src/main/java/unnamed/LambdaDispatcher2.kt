/*
 * Packs many unrelated two-argument callbacks into one Function2 whose behaviour is chosen by the
 * branch number fixed at construction. Each branch casts p1 and p2 to the types it expects, so a
 * dispatcher built with the wrong branch for its call site fails with ClassCastException. Some
 * branches return Unit and do nothing, several only log a Throwable from an asynchronous
 * completion, and others handle login events, read or write video preferences, report statistics
 * or compute a retry delay. Any number without its own case, such as 10 or 18, falls to the WeChat
 * login handler in else.
 */
package unnamed

import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property
import com.yy.udbauth.AuthEvent
import com.yy.yycampro.baselib.api.login.ILoginService
import com.yy.yycampro.baselib.framework.webview.WebViewActivity
import com.yy.yycampro.home.impl.thunder.IThunderApi
import com.yy.yycampro.home.main.ui.bottom.VideoFPS
import com.yy.yycampro.home.main.ui.bottom.VideoResolution
import com.yy.yycampro.login.main.LoginHandler
import com.yy.yycampro.login.main.LoginUtils
import tv.athena.klog.api.KLog
import java.util.concurrent.CompletableFuture
import kotlin.random.Random

class LambdaDispatcher2(val branch: Int) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (branch) {
            0 -> return p2 // the prepared video frame, passed through
            1 -> return (Unit)
            2 -> return (p2 as Throwable)
            3 -> return (Unit)
            4 -> {
                // Nullable cast: null means the operation finished without error, so nothing is
                // logged.
                val thr = p2 as Throwable?
                if (thr != null) {
                    KLog.e("FloatWindowManager", "在途隐私请求失败，仍尝试归还临时音量", thr)
                }
                return (Unit)
            }
            5 -> {
                val thr = p2 as Throwable?
                if (thr != null) {
                    KLog.e("FloatWindowManager", "隐私切换未成功，本次在途身份已归还", thr)
                }
                return (Unit)
            }
            6 -> {
                // p1 must be a Char; the result is a Boolean telling whether it is a space, and
                // branch 7 behaves the same.
                val ch = p1 as Char
                return ch == ' '
            }
            7 -> {
                val ch = p1 as Char
                return ch == ' '
            }
            8 -> return (Unit)
            9 -> {
                // Worked values: attempt 1 gives 1000 ms, attempt 3 gives 4000 ms, attempt 7 gives
                // 64000 capped to 60000; attempt 0 gives 500. The jitter then adds 0 to 999 ms.
                val attempt = p2 as Int
                // exponential backoff capped at 60s plus random jitter
                val delay = Math.min((Math.pow(2.0, (attempt - 1).toDouble()) * 1000.0).toLong(), 60000L)
                return Random.nextLong(1000L) + delay
            }
            11 -> {
                val key = p1 as String
                val defaultValue = p2 as Int
                // With no prefs store the default is returned rather than failing.
                val store = CommonPrefs.getPrefs()
                return (if (store != null) store.getInt(key, defaultValue) else defaultValue)
            }
            12 -> return (Unit)
            13 -> {
                val listener = p1 as LoginHandler.AuthEventListener
                val event = p2 as AuthEvent.LoginEvent
                LogUtil.logInfo("creditLoginAfterBindMobile registerLoginListener: ", event.uid, ", ", event.yyid, tag = "LoginUtils")
                val context = event.context
                // Only events whose context starts with "CreditLogin_" are handled, and only they
                // unregister the listener; other events leave it registered.
                if (context.startsWith("CreditLogin_")) {
                    LoginHandler.getInstance().removeOnLoginEvent(listener)
                    // A uid of "0" counts as a failed login and is reported to the login service
                    // when one is registered; any other uid returns to the home activity.
                    if (event.uid.equals("0")) {
                        val loginService = AxisCenter.getService(
                            ILoginService::class.java
                        )
                        if (loginService != null) {
                            loginService.loginFailed(event.errCode, event.description)
                        }
                    } else {
                        LoginUtils.jumpBackToHomeActivity()
                    }
                }
                return (Unit)
            }
            14 -> {
                val thr = p2 as Throwable?
                if (thr != null) {
                    KLog.e("PcLiveManager", "录屏PC连接退出失败，保留精确owner", thr)
                }
                return (Unit)
            }
            15 -> {
                val key = p1 as String
                // Each map entry becomes one string property of a single reported event.
                val params = p2 as Map<String, String>
                val prop = Property()
                for ((name, value) in params) {
                    prop.putString(name, value)
                }
                HiidoSDK.instance().reportTimesEvent(0L, key, "n2212", prop)
                return (Unit)
            }
            16 -> {
                val listener = p1 as LoginHandler.AuthEventListener
                val event = p2 as AuthEvent.LoginEvent
                LogUtil.logInfo("qq thirdLogin registerLoginListener: ", event.uid, ", ", event.yyid, tag = "QQManager")
                // The listener is removed on the first event whatever its outcome, so it handles
                // at most one event per registration.
                LoginHandler.getInstance().removeOnLoginEvent(listener)
                if (event.errCode == 1000057) {
                    val subPattern = "https?://[^\\s\"<>]+"
                    if (event.description.length > 0) {
                        val subStringJobs = Regex(subPattern).findAll(event.description).map { it.value }.toList()
                        if (subStringJobs.size > 0 &&
                            subStringJobs.get(0).startsWith("https://thirdlogin.example/")
                        ) {
                            // With no current activity the URL is not opened, but the branch still
                            // returns without reporting failure.
                            val activity = ActivityTracker.currentActivity
                            if (activity != null) {
                                WebViewActivity.open(activity, subStringJobs.get(0))
                            }
                            return (Unit)
                        }
                    }
                }
                if (event.uid.equals("0")) {
                    val loginService = AxisCenter.getService(
                        ILoginService::class.java
                    )
                    if (loginService != null) {
                        loginService.loginFailed(event.errCode, event.description)
                    }
                }
                return (Unit)
            }
            17 -> {
                val thr = p2 as Throwable?
                if (thr != null) {
                    KLog.e("RtmpLiveManager", "录屏发布停止尚未成功，保留owner供明确重试", thr)
                }
                return (Unit)
            }
            19 -> return (Unit)
            24 -> {
                val target = p1 as CameraConfig
                val error = p2 as IllegalArgumentException
                // Only logs the failed negotiation with its target; nothing is retried or rethrown
                // here.
                android.util.Log.w("UsbVideoSource", "中间规格协商失败，继续校验目标：$target", error)
                return (Unit)
            }
            25 -> {
                val quality = p1 as VideoResolution
                val fps = p2 as VideoFPS
                val svc = AxisCenter.getService(
                    IThunderApi::class.java
                )
                if (svc != null) {
                    // Returns the service's future when both the service and the future exist;
                    // otherwise the caller gets a future already completed with -2.
                    val future = svc.setVideoCaptureParametersAsync(
                        quality.w, quality.h, fps.value, 4000
                    )
                    if (future != null) return future
                }
                return CompletableFuture.completedFuture(-2)
            }
            26 -> {
                val quality = p1 as VideoResolution
                val fps = p2 as VideoFPS
                val store = CommonPrefs.getPrefs()
                // Stored as numbers, the form the video format sheet and the start read back.
                if (store != null) {
                    store.putInt("SP_VIDEO_RESOLUTION", quality.value)
                    store.putInt("SP_VIDEO_FPS", fps.value)
                    return (Unit)
                }
                // error() throws IllegalStateException, so a missing store surfaces as a failure
                // to the caller instead of a silent skip.
                error("视频规格偏好存储不可用")
            }
            27 -> return (Unit)
            else -> {
                // Same flow as branch 16, logged under the WeChat tag.
                val listener = p1 as LoginHandler.AuthEventListener
                val event = p2 as AuthEvent.LoginEvent
                LogUtil.logInfo("getTokenByCode registerLoginListener: ", event.uid, ", ", event.yyid, tag = "WeChatManager")
                LoginHandler.getInstance().removeOnLoginEvent(listener)
                if (event.errCode == 1000057) {
                    val pattern = "https?://[^\\s\"<>]+"
                    if (event.description.length > 0) {
                        val m = Regex(pattern).findAll(event.description).map { it.value }.toList()
                        if (m.size > 0 && m.get(0).startsWith("https://thirdlogin.example/")) {
                            val open = ActivityTracker.currentActivity
                            if (open != null) {
                                WebViewActivity.open(open, m.get(0))
                            }
                            return (Unit)
                        }
                    }
                }
                if (event.uid.equals("0")) {
                    val loginService = AxisCenter.getService(
                        ILoginService::class.java
                    )
                    if (loginService != null) {
                        loginService.loginFailed(event.errCode, event.description)
                    }
                }
                return (Unit)
            }
        }
    }

    /**
     * The owner argument is discarded; only the branch is kept.
     */
    constructor(owner: Any?, branch: Int) : this(branch)
}

/** The float window's mic toggle names its completion log (kind 5) so. */
typealias ToggleCompletionHandler = LambdaDispatcher2
