/*
 * Receives login-protocol messages that are dispatched by message number onto a dedicated
 * background looper, logs each one, and reacts to two kinds. A kick-off stops live services, logs
 * out and routes the user to the home or login screen. A non-success auth response is decoded into
 * an AuthEvent and fanned out to the registered listeners. The single instance is created lazily
 * together with its HandlerThread. `init` must be called with the Application before a kick-off
 * can open LoginActivity.
 */
package com.yy.yycampro.login.main

import android.app.Application
import android.content.Intent
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import com.yy.udbauth.AuthEvent
import com.yy.udbauth.AuthSDK
import com.yy.udbauth.mobile.YYAuthHandler
import com.yy.udbauth.yyproto.outlet.AuthLoginEvent
import com.yy.yycampro.baselib.api.home.IHomeService
import com.yy.yycampro.baselib.api.login.ILoginService
import com.yy.yycampro.baselib.utils.ext.showToast
import com.yy.yycampro.login.impl.LoginServiceImpl
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import unnamed.AppContextHolder
import unnamed.AxisCenter
import unnamed.CommonPrefs
import unnamed.CoroutineScopes

class LoginHandler(looper: Looper?) : YYAuthHandler(looper) {
    /**
     * Set only by init and read only in onKickOff; while it is null, the kick-off path still logs
     * out but opens no login screen.
     */
    private var appContext: Application? = null
    /**
     * Listeners that receive the decoded auth events from onAuthRes, called in the order they were
     * added; adding and removing go through the main thread while onAuthRes walks the list on the
     * login thread, so each walk goes over a snapshot.
     */
    private val callback = CopyOnWriteArrayList<AuthEventListener>()

    fun init(context: Application) {
        appContext = context
    }

    fun addOnLoginEvent(listener: AuthEventListener) {
        // This handler is never posted to; it exists only to compare the main looper with the
        // calling thread's looper.
        val handler = Handler(AppContextHolder.getContext().mainLooper)
        if (handler.looper == Looper.myLooper()) {
            callback.add(listener)
        } else {
            // Called from any other thread, the add is deferred onto the main scope, so the
            // listener joins the list a little later.
            CoroutineScopes.mainScope.launch {
                callback.add(listener)
            }
        }
    }

    fun removeOnLoginEvent(listener: AuthEventListener) {
        // Removal is always deferred onto the main scope, so it runs after any add still pending
        // there.
        CoroutineScopes.mainScope.launch {
            callback.remove(listener)
        }
    }

    /*
  * 	获取当前用户信息
  */
    @MessageHandler(message = 200003)
    fun onMyInfo(evt: AuthLoginEvent.ETMyInfo) {
        printLoginEvent("onMyInfo", evt)
    }

    /*
       * 	顶号通知
    */
    @MessageHandler(message = 200005)
    fun onKickOff(et: AuthLoginEvent.ETLoginKickoff) {
        printLoginEvent("onKickOff", et)

        // 停止所有Live服务
        AxisCenter.serviceLookup.getService(IHomeService::class.java)?.stopAllLive("onKickOff")

        // Reason 12 takes its own path: it goes back to home, logs out, and shows the server's
        // reason text instead of opening LoginActivity.
        val reason = et.uReason
        if (reason == 12) {
            LoginUtils.jumpBackToHomeActivity()
            AxisCenter.serviceLookup.getService(ILoginService::class.java)?.logout()
            // An empty reason byte array means no toast is shown.
            if (et.strReason.isEmpty()) return
            // The toast is posted to the main looper with a 1000 ms delay, after the jump back to
            // home has been issued.
            Handler(Looper.getMainLooper()).postDelayed(
                    { showToast(String(et.strReason), true) },
                    1000
            )
            return
        }

        // For every other reason, logout runs on this handler thread before the screen change is
        // posted to the main thread.
        AxisCenter.serviceLookup.getService(ILoginService::class.java)?.logout()

        Handler(Looper.getMainLooper()).post {
            appContext?.let {
                LoginUtils.jumpBackToHomeActivity()
                val uReason = et.uReason
                // The shared message is cleared before LoginActivity starts, so it does not show a
                // stale value.
                LoginActivity.LoginStateHolder.loginStateLiveData.value = ""
                val intent = Intent(it, LoginActivity::class.java)
                // The raw reason code is passed through, so LoginActivity decides what the
                // kick-off dialog shows.
                intent.putExtra("extra_show_kick_off_dialog", uReason)
                // NEW_TASK is required because the activity is started from an Application context
                // rather than from an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                it.startActivity(intent)
            }
        }

    }

    /**
     * 获取游客身份通知
     */
    @MessageHandler(message = 200004)
    fun onGetMyInfoAnonym(evt: AuthLoginEvent.ETMyInfoAnonym?) {
        printLoginEvent("onGetMyInfoAnonym", evt)
    }

    /*
  * 	客户端被踢下线通知
  */
    @MessageHandler(message = 200006)
    fun onApKickOff(res: AuthLoginEvent.ETLoginApKickoff) {
        printLoginEvent("onApKickOff", res)
    }

    /*
    * 	服务器请求信息
    */
    @MessageHandler(message = 200002)
    fun onAuthRes(res: AuthLoginEvent.LoginResNGEvent) {
        printLoginEvent("onAuthResTag", res)
        // A server code of 200 is only logged; no AuthEvent is decoded and no listener is called.
        if (res.uSrvResCode == 200) {
            KLog.i(TAG, "onAuthResTag login_success")
            return
        }
        // The auth payload bytes are converted into a typed event, which may be null;
        // printAuthEvent logs that case, and a null matches neither branch below.
        val evt = AuthSDK.toAuthEvent(res.strAuthData)
        printAuthEvent(evt)
        // Only these event types reach the listeners; any other type, such as OpenCheckAppEvent,
        // is logged and then dropped.
        if (evt is AuthEvent.AnonymousEvent || evt is AuthEvent.LoginEvent ||
                evt is AuthEvent.RefreshPicEvent ||
                evt is AuthEvent.OpenLoginEvent || evt is AuthEvent.QRCodeCheckEvent ||
                evt is AuthEvent.QRCodeConfirmEvent ||
                evt is AuthEvent.QRCodeCancelEvent ||
                evt is AuthEvent.ChkUserExistEvent ||
                evt is AuthEvent.VerifySmsCodeEvent ||
                evt is AuthEvent.SendSmsEvent
        ) {
            callback.forEach {
                it.onAuthEvent(evt)
            }
        } else if (evt is AuthEvent.TimeoutEvent) {
            // Only a timeout with uiAction 1 that reports a credit timeout acts. It schedules
            // setCreditLoginUid 2000 ms later on this handler's own thread. If threadHandler is
            // null, nothing is scheduled.
            if (evt.uiAction == 1) {
                if (evt.isCreditTimeout()) { //额度超时
                    threadHandler?.looper?.let {
                        Handler(it).postDelayed({
                            AuthSDK.setCreditLoginUid("${CommonPrefs.getInstance()?.getLong(LoginServiceImpl.UID_PKEY, 0L) ?: 0L}")
                        }, 2000)
                        return
                    }
                }
            }
            //其他超时不处理
        }
    }

    /**
     * Builds one debug line by choosing the print overload that matches the runtime type; types
     * without an overload fall back to basePrint.
     */
    private fun printAuthEvent(evt: AuthEvent.AuthBaseEvent?) {
        if (evt == null) {
            KLog.d(TAG, "onAuthResTag event is null")
            return
        }
        val str = "onAuthResTag " + when (evt) {
            is AuthEvent.LoginEvent -> {
                print(evt)
            }
            is AuthEvent.TimeoutEvent -> {
                print(evt)
            }
            is AuthEvent.ChkUserExistEvent -> {
                print(evt)
            }
            is AuthEvent.VerifySmsCodeEvent -> {
                print(evt)
            }
            is AuthEvent.SendSmsEvent -> {
                print(evt)
            }
            is AuthEvent.OpenCheckAppEvent -> {
                print(evt)
            }
            is AuthEvent.AnonymousEvent -> {
                print(evt)
            }
            else -> {
                basePrint(evt)
            }
        }
        KLog.d(TAG, str)
    }

    /**
     * Same pattern for protocol events; a null event logs just the caller's tag followed by a
     * space.
     */
    private fun printLoginEvent(from: String, evt: AuthLoginEvent.LoginBaseEvent?) {
        if (evt == null) {
            KLog.d(TAG, "$from ")
            return
        }
        val str = "$from " + when (evt) {
            is AuthLoginEvent.LoginResNGEvent -> {
                print(evt)
            }
            is AuthLoginEvent.ETLoginKickoff -> {
                print(evt)
            }
            is AuthLoginEvent.ETLoginApKickoff -> {
                print(evt)
            }
            is AuthLoginEvent.ETMyInfo -> {
                print(evt)
            }
            is AuthLoginEvent.ETMyInfoAnonym -> {
                print(evt)
            }
            else -> {
                basePrint(evt)
            }
        }
        KLog.d(TAG, str)
    }

    /**
     * Shared prefix for protocol events, combining the event type, the context and the tracing
     * context.
     */
    private fun basePrint(evt: AuthLoginEvent.LoginBaseEvent): String {
        return "BaseEvent{ mEvtType: ${evt.eventType()}, mContext: ${evt.ctx}, ${evt.getmOpentracingContext()} }"
    }

    /**
     * Shared prefix for auth events, used by every AuthEvent print overload.
     */
    private fun basePrint(evt: AuthEvent.AuthBaseEvent): String {
        return "AuthBaseEvent[uid: ${evt.uid}, context: ${evt.context}, user: ${evt.user}]"
    }

    private fun print(evt: AuthEvent.LoginEvent): String {
        // When thirdPartyInfo is absent, the nickname and image URL appear as "null" in the log
        // line.
        val thirdPartyInfo = evt.thirdPartyInfo
        return basePrint(evt) +
                ", LoginEvent[errCode: ${evt.errCode}, ${evt.description}, yyid: ${evt.yyid}, uiMode:${evt.mUIMode}" +
                " thirdInfo: [${thirdPartyInfo?.nickname}, ${thirdPartyInfo?.imageUrl}]]"
    }

    private fun print(evt: AuthLoginEvent.LoginResNGEvent): String {
        return basePrint(evt) +
                ", LoginResNGEvent[uSrvResCode: ${evt.uSrvResCode}, uAuthType: ${evt.uAuthType}, strAuthData: ${evt.strAuthData.size}]"
    }

    private fun print(evt: AuthLoginEvent.ETMyInfo): String {
        return basePrint(evt) + ", ETMyInfo[uid64: ${evt.uinfo.uid64}, " +
                "reconnected: ${evt.uinfo.getIntVal(9)}]"
    }

    private fun print(evt: AuthLoginEvent.ETMyInfoAnonym): String {
        val intVal7 = evt.uinfo.getIntVal(7)
        val intVal8 = evt.uinfo.getIntVal(8)
        val strVal = evt.uinfo.getStrVal(109)
        // The escaped dollar sign puts a literal "$" before the decoded string; for example, bytes
        // for "abc" print as "$abc".
        return basePrint(evt) + ", ETMyInfoAnonym[${evt.uinfo.uid}, \$${String(strVal)}, $intVal8, $intVal7]"
    }

    private fun print(evt: AuthLoginEvent.ETLoginKickoff): String {
        return basePrint(evt) + ", ETLoginKickoff[uReason: ${evt.uReason}, ${String(evt.strReason)}]"
    }

    private fun print(evt: AuthLoginEvent.ETLoginApKickoff): String {
        return basePrint(evt) + ", ETLoginApKickoff[uReason: ${evt.uReason}, ${String(evt.strReason)}]"
    }

    private fun print(evt: AuthEvent.AnonymousEvent): String {
        return basePrint(evt) + ", AnonymousEvent[${evt.errCode}, ${evt.description}]"
    }

    private fun print(evt: AuthEvent.OpenCheckAppEvent): String {
        return basePrint(evt) + ", OpenCheckAppEvent[action: ${evt.uiAction}, ${evt.description}]"
    }

    private fun print(evt: AuthEvent.TimeoutEvent): String {
        return basePrint(evt) + ", TimeoutEvent[${evt.uiAction}, ${evt.description}]"
    }

    private fun print(evt: AuthEvent.ChkUserExistEvent): String {
        return basePrint(evt) + ", ChkUserExistEvent[${evt.uiAction}, ${evt.description}]"
    }

    private fun print(evt: AuthEvent.SendSmsEvent): String {
        return basePrint(evt) + ", SendSmsEvent[${evt.errCode}, ${evt.description}, ${evt.nextVerifies}]"
    }

    private fun print(evt: AuthEvent.VerifySmsCodeEvent): String {
        return basePrint(evt) + ", VerifySmsCodeEvent[${evt.yyImagePath}, ${evt.yyNickName}, ${evt.bdImagePath}, ${evt.bdNickName}]"
    }

    /**
     * Implemented by login screens and services to receive the events that onAuthRes forwards;
     * those calls arrive on the login handler thread.
     */
    fun interface AuthEventListener {
        fun onAuthEvent(event: AuthEvent.AuthBaseEvent)
    }

    companion object {
        private const val TAG = "LoginHandler"
        /**
         * Created once by createInstance; onAuthRes also uses its looper for the delayed credit
         * call.
         */
        private var threadHandler: HandlerThread? = null
        /**
         * SYNCHRONIZED mode means concurrent getInstance calls create exactly one thread and one
         * instance.
         */
        private val instanceDelegate: Lazy<LoginHandler> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { createInstance() }

        const val KickoffByOtherClient = 10

        @JvmStatic
        fun getInstance(): LoginHandler {
            return instanceDelegate.value
        }

        private fun createInstance(): LoginHandler{
            // The thread must be started before its looper is read, because
            // HandlerThread.getLooper returns null for a thread that has not started.
            threadHandler = HandlerThread("login_handler")
            threadHandler?.start()
            return LoginHandler(threadHandler!!.looper)
        }
    }
}
