/*
 * Sets up the app's login service: it starts the network layer, the UDB auth SDK and the account
 * SDKs, then turns SDK auth events into a uid StateFlow and a LoginState flow that the rest of the
 * app observes. A manual login starts in loginSync or login, which opens LoginActivity. The SDK
 * later reports through the listener from addOnLoginEvent, which calls loginSuccess or
 * loginFailed, and these complete the shared pendingLogin deferred under the mutex. The uid flow
 * is the one source of login status: isLogin, getUid and getUidFlow read it, while loginSuccess
 * and udbClear write it. QR scan, confirm and cancel each store a one-shot callback that the QR
 * listener invokes and clears when the matching SDK event arrives, so init must run before any of
 * these calls.
 */
package com.yy.yycampro.login.impl

import android.app.Application
import android.content.Intent

import androidx.fragment.app.FragmentActivity

import com.baidu.sapi2.SapiAccountManager
import com.hydra.Hydra
import com.yy.sec.yyprivacysdk.PrvControlManager
import com.yy.udbauth.AuthEvent
import com.yy.udbauth.AuthRequest
import com.yy.udbauth.AuthSDK
import com.yy.udbauth.IUdbVerifyCallback
import com.yy.udbauth.mobile.YYAuthHandlerMgr
import com.yy.udbauth.yyproto.outlet.AuthLoginRequest
import com.yy.yycampro.baselib.api.login.ILoginService
import com.yy.yycampro.baselib.utils.ext.showToast
import com.yy.yycampro.login.R
import com.yy.yycampro.login.main.BdPassAdapter
import com.yy.yycampro.login.main.LoginActivity
import com.yy.yycampro.login.main.LoginHandler
import com.yy.yycampro.login.main.LoginUtils
import com.yy.yycampro.login.main.WeChatManager
import com.yy.yycampro.login.main.YYLoginVerifyEventDispatcher
import com.yy.yycampro.login.main.YYLoginVerifyEventDispatcher.Stage
import com.yy.yycampro.login.main.YYLoginVerifyEventDispatcher.VerifyEvent

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog

import unnamed.AppConfigs
import unnamed.AppContextHolder
import unnamed.CommonPrefs
import unnamed.CoroutineScopes
import unnamed.EnvManager
import unnamed.LogUtil
import unnamed.LambdaDispatcher2
import unnamed.LoginState
import unnamed.PassAccountCallback
import unnamed.QrLoginResult
import unnamed.StatisticsReporter2

@ServiceRegister(serviceInterface = ILoginService::class)
class LoginServiceImpl : ILoginService {

    companion object {

        private const val TAG = "LoginServiceImpl"

        private const val TAG_HYDRA = "Hydra"

        private const val TAG_UDB = "UDBAuth"

        /**
         * Preference key for the saved uid. initUDB, autoLogin and haveSavedUid read it back
         * through getUidFromPref.
         */
        const val UID_PKEY = "uid_pkey"

        /**
         * Event id that StatisticsReporter2 receives for both login outcomes; the sit_eft value,
         * Success or Fail, tells them apart.
         */
        const val LOGIN_EID = "60139378"
    }

    /**
     * Watched by both the login and report channels of AuthSDK. It is assigned only in initUDB, so
     * it stays null until init has run.
     */
    private var mHandlerMgr: YYAuthHandlerMgr? = null
    /**
     * Current uid, where 0 means logged out. isLogin treats any value above 0 as logged in.
     */
    private val mUidFlow = MutableStateFlow(0L)
    // 登录状态流
    private val mLoginState = MutableStateFlow<LoginState>(LoginState.LoginTerminal.InitialLogin())
    /**
     * Nickname passed to the last loginSuccess. While it is empty, getDisplayUserName falls back
     * to the real uid.
     */
    private var mNickName = ""

    // 保存待处理的登录请求
    private var pendingLogin: CompletableDeferred<Boolean>? = null

    /**
     * Guards pendingLogin, so concurrent loginSync calls share one deferred and onLoginResult or
     * cancelLogin settles it only once.
     */
    private val mutex = Mutex()

    override fun init(context: Application, versionName: String) {
        KLog.i(TAG, "init versionName = $versionName")
        // initUDB reads the saved uid and registers the auth event listeners, so it must run
        // before autoLogin or any login request.
        initHydra(context, versionName)
        initUDB(context)

        KLog.i("BDPassAdapter", "init")
        SapiAccountManager.setGlobalCallback(PassAccountCallback(context))
        BdPassAdapter.initSapiAccountManager(context)

        val wxMgr = WeChatManager.instance
        wxMgr.initWeChat(context)
    }

    private fun initHydra(app: Application, versionName: String) {
        val isRelease = EnvManager.isProductEnv()
        KLog.i(TAG, "initHydra $versionName, $isRelease")

        Hydra.setLogger { level, message ->
            KLog.i(TAG_HYDRA, "$level: $message")
        }

        // Extended startup parameters for Hydra. The AppKey comes from AppConfigs, and the
        // remaining values are fixed.
        val extendInit = Hydra.SvcInitExtendParam().apply {
            // 上层业务 AppFaction
            this.appFaction = 1
            // 是否使用 Hydra 内部默认 IPv6 开关
            this.useIPv6Preference = true
            // 应用类型
            this.terminalType = 0
            // 加密使用的 AppKey
            this.appKey = AppConfigs.instance.appKey()
            // 申请 GSLB 使用的 应用Id
            this.gslbAppId = "YOUR_GSLB_APP_ID"
        }

        val environment = if (EnvManager.isProductEnv()) {
            AppConfigs.instance.appId()
        } else {
            AppConfigs.instance.appId()
        }

        Hydra.initSvc(app, environment, versionName, extendInit)
    }

    private fun initUDB(app: Application) {
        // 初始化UDB认证SDK
        AuthSDK.setLogCallback { message ->
            KLog.i(TAG_UDB, message)
        }
        // One manager receives events from both the login and the report channel. LoginHandler
        // joins it only after both listeners are attached below.
        mHandlerMgr = YYAuthHandlerMgr()
        AuthSDK.getLogin().watch(mHandlerMgr)
        AuthSDK.getReport().watch(mHandlerMgr)
        // The saved uid, or 0 when none is stored, goes to AuthSDK.init as a string.
        val userId = getUidFromPref()
        val ret = AuthSDK.init(
            app, AppConfigs.instance.appId(),
            AppConfigs.instance.appSecret(),
            "0", true,
            userId.toString()
        )
        KLog.i(TAG, "initUDB ret: $ret, $userId")
        LoginHandler.getInstance().init(app)
        addOnLoginEvent()
        addQrLoginEvent()
        // mHandlerMgr was assigned a few lines above, so the non-null assertion holds here.
        mHandlerMgr!!.add(LoginHandler.getInstance())
        // The verify app ids, the extra headers and the verify views are set up only when
        // AuthSDK.init reports success.
        if (ret) {
            AuthSDK.insertVerifyAppid("YOUR_VERIFY_APP_ID_1")
            AuthSDK.insertVerifyAppid("YOUR_VERIFY_APP_ID_2")

            // 附加请求头扩展参数
            val extra = HashMap<String, String>()
            // These two flags go into the request headers through setHeaderExtend.
            extra["capsupport"] = "true"
            extra["caurlsupport"] = "true"
            AuthSDK.setHeaderExtend(extra)
            AuthSDK.setThirdLoginVerifyViewEnable(true)

            // VerifyCallback forwards each verification stage to YYLoginVerifyEventDispatcher.
            AuthSDK.setVerifyViewEnable(true, VerifyCallback())
        }
    }

    private fun addOnLoginEvent() {
        // This listener removes itself on the first LoginEvent or AnonymousEvent it sees. Any
        // other event type leaves it registered.
        LoginHandler.getInstance().addOnLoginEvent(object : LoginHandler.AuthEventListener {
            override fun onAuthEvent(event: AuthEvent.AuthBaseEvent) {
                LogUtil.logValue("initUDB addOnLoginEvent: ", event.uid, TAG)
                if (event is AuthEvent.LoginEvent) {
                    LoginHandler.getInstance().removeOnLoginEvent(this)
                    val loginEvent = event as AuthEvent.LoginEvent
                    // A uid of "0" means the login failed. On success the uid comes from
                    // AuthSDK.getRealUid, not from the event, and yyid is passed as the nickname.
                    if (loginEvent.uid.equals("0")) {
                        loginFailed(loginEvent.errCode, loginEvent.description)
                    } else {
                        loginSuccess(AuthSDK.getRealUid(), loginEvent.yyid)
                    }
                } else if (event is AuthEvent.AnonymousEvent) {
                    LoginHandler.getInstance().removeOnLoginEvent(this)
                    LogUtil.logValue(
                        "AnonymousEvent ",
                        (event as AuthEvent.AnonymousEvent).description,
                        TAG
                    )
                }
            }
        })
    }

    // 监听 QR 登录事件并回调给对应的监听器，回调一次后清除
    private fun addQrLoginEvent() {
        // This listener is never removed. Each branch invokes its callback and then nulls it, so a
        // callback fires at most once per request. For example, uiAction 0 gives success = true,
        // and any other value gives false.
        LoginHandler.getInstance().addOnLoginEvent(object : LoginHandler.AuthEventListener {
            override fun onAuthEvent(event: AuthEvent.AuthBaseEvent) {
                if (event is AuthEvent.QRCodeCheckEvent) {
                    val success = event.uiAction == 0
                    qrScanCheckCallback?.invoke(
                        QrLoginResult(event.description, event.description, event.errCode, success)
                    )
                    qrScanCheckCallback = null
                    LogUtil.logWithContext(
                        StringBuilder("QRCodeCheckEvent uiAction=").append(event.uiAction)
                            .append(", description=").append(event.description).append(". ctx="),
                        event.context,
                        TAG
                    )
                } else if (event is AuthEvent.QRCodeConfirmEvent) {
                    val success = event.uiAction == 0
                    qrScanConfirmCallback?.invoke(
                        QrLoginResult(event.description, event.description, event.errCode, success)
                    )
                    qrScanConfirmCallback = null
                    LogUtil.logWithContext(
                        StringBuilder("QRCodeConfirmEvent uiAction=").append(event.uiAction)
                            .append(", description=").append(event.description).append(". ctx="),
                        event.context,
                        TAG
                    )
                } else if (event is AuthEvent.QRCodeCancelEvent) {
                    val success = event.uiAction == 0
                    // Unlike check and confirm, the cancel result passes null as its second field.
                    qrScanCancelCallback?.invoke(
                        QrLoginResult(event.description, null, event.errCode, success)
                    )
                    qrScanCancelCallback = null
                    LogUtil.logWithContext(
                        StringBuilder("QRCodeCancelEvent uiAction=").append(event.uiAction)
                            .append(", description=").append(event.description).append(". ctx="),
                        event.context,
                        TAG
                    )
                }
            }
        })
    }

    // 挂起等待登录结果，可以被取消
    override suspend fun loginSync(activity: FragmentActivity): Boolean {
        // 快速路径：如果已经登录直接返回
        if (isLogin()) return true

        // Returns true only when onLoginResult(true) completes the deferred. Failure, cancellation
        // or any exception gives false.
        return try {
            mutex.withLock {
                // 如果已有登录请求在进行中，等待它的结果
                val existingDeferred = pendingLogin
                // A second caller that arrives while a login is pending awaits the same deferred.
                // If loginSuccess then runs, both callers get true.
                if (existingDeferred != null) {
                    return@withLock existingDeferred
                }

                // 创建新的CompletableDeferred
                val deferred = CompletableDeferred<Boolean>()
                // pendingLogin stays set until onLoginResult or cancelLogin clears it. Until then,
                // every loginSync call joins this same login.
                pendingLogin = deferred

                // 在锁内启动登录流程
                CoroutineScopes.mainScope.launch {
                    // 登录状态流更新
                    mLoginState.tryEmit(LoginState.LoginInProgress.ManualLogin())
                    // login runs on the main scope, emits ManualLogin again and starts
                    // LoginActivity.
                    login(activity)
                }

                deferred
            }.await()  // 等待结果，在锁外执行
        } catch (e: CancellationException) {
            // cancelLogin cancels the deferred, which makes await throw CancellationException;
            // that is caught here and gives false.
            KLog.i(TAG, "登录被取消 ${e.message}")
            false
        } catch (e: Exception) {
            KLog.i(TAG, "登录异常: ${e.message}")
            false
        }
    }

    // 完成待处理的登录请求
    suspend fun onLoginResult(success: Boolean) {
        // pendingLogin is cleared before completion, so the next loginSync starts a fresh login.
        // With no pending login, the call does nothing.
        mutex.withLock {
            pendingLogin?.let {
                pendingLogin = null
                it.complete(success)
            }
        }
    }

    // 取消待处理的登录请求
    suspend fun cancelLogin(cause: Throwable? = null) {
        mutex.withLock {
            pendingLogin?.let {
                pendingLogin = null
                // A CancellationException cause is passed on to the awaiting callers. Any other
                // throwable, or null, leads to a plain cancel.
                if (cause != null && cause is CancellationException) {
                    it.cancel(cause)
                } else {
                    it.cancel()
                }
            }
        }
    }

    private fun saveUidToPref(uid: Long) {
        KLog.i(TAG, "saveUidToPref $uid")
        CommonPrefs.getInstance()?.putLong(UID_PKEY, uid)
    }

    private fun getUidFromPref(): Long {
        // Returns 0 when the prefs instance is null or the key is absent. autoLogin and
        // haveSavedUid read 0 as no saved uid.
        return CommonPrefs.getInstance()?.getLong(UID_PKEY, 0L) ?: 0L
    }

    private fun udbClear() {
        KLog.i(TAG, "udbClear")
        // Runs asynchronously, so isLogin can still return true just after udbClear returns.
        // Credit is cleared for the current real uid before the flow drops to 0.
        CoroutineScopes.ioScope.launch {
            AuthSDK.clearCredit(AuthSDK.getRealUid().toString())
            mUidFlow.tryEmit(0L)
            saveUidToPref(0L)
        }
    }

    override fun getUidFlow(): StateFlow<Long> {
        if (mUidFlow.value == 0L && isLogin()) {
            mUidFlow.tryEmit(AuthSDK.getRealUid())
        }
        return mUidFlow.asStateFlow()
    }

    override fun getUid(): Long {
        return mUidFlow.value
    }

    /**
     * True only for a uid strictly above 0. Both a negative value and 0 count as logged out.
     */
    override fun isLogin(): Boolean {
        return mUidFlow.value > 0
    }

    /**
     * 未登录时打开登录页面
     * @param activity FragmentActivity
     */
    override fun login(
        activity: FragmentActivity
    ) {
        // When not logged in, it emits ManualLogin and resets the LiveData to "", replacing the
        // "destroy_login_act" value that loginSuccess leaves there, then opens LoginActivity.
        if (!isLogin()) {
            mLoginState.tryEmit(LoginState.LoginInProgress.ManualLogin())
            LoginActivity.LoginStateHolder.loginStateLiveData.value = ""
            activity.startActivity(Intent(activity, LoginActivity::class.java))
        } else {
            KLog.i(TAG, "login had login")
            val msg = AppContextHolder.getAppContext().getString(R.string.lgn_has_logined)
            showToast(msg, true)
        }
    }

    /**
     * After this, QR events that arrive still clear their slot but invoke nothing.
     */
    override fun clearQrLoginCallback() {
        qrScanCheckCallback = null
        qrScanConfirmCallback = null
        qrScanCancelCallback = null
    }

    override fun getOtp(): String {
        val ret = AuthSDK.getWebToken()
        // A null token becomes an empty string, so callers never see null.
        if (ret == null) {
            KLog.i(TAG, "getOtp null")
            return ""
        }
        return ret
    }
    override fun getWebToken(): String {
        val ret = AuthSDK.getWebToken()
        if (ret == null) {
            KLog.i(TAG, "getWebToken null")
            return ""
        }
        return ret
    }
    /**
     * Logs out of AuthSDK and the account adapter, clears the uid asynchronously through udbClear,
     * then emits LogoutOverseas at once.
     */
    override fun logout() {
        KLog.i(TAG, "logout")
        AuthSDK.logout()

        BdPassAdapter.logout2()
        udbClear()
        mLoginState.tryEmit(LoginState.LoginTerminal.LogoutOverseas())
    }

    // 存储 QR 登录的回调监听器
    private var qrScanCheckCallback: ((QrLoginResult) -> Unit)? = null
    private var qrScanConfirmCallback: ((QrLoginResult) -> Unit)? = null
    private var qrScanCancelCallback: ((QrLoginResult) -> Unit)? = null

    // QR 登录方法
    override fun qrLoginScan(qrId: String, callback: ((result: QrLoginResult) -> Unit)?) {
        // A newer scan request replaces the stored callback, so only the latest caller receives
        // the QRCodeCheckEvent result. Each request gets a fresh context from generateContext.
        qrScanCheckCallback = callback
        val ctx = AuthSDK.generateContext()
        KLog.i(TAG, "qrLoginScan: qrId=$qrId, ctx=$ctx")
        val errCode = AuthRequest.QRCodeCheckReq(qrId, "", ctx)
        val req = AuthLoginRequest.LoginWithAuthReq()
        // The marshalled QR request travels as the auth data of a LoginWithAuthReq on the login
        // channel.
        req.mAuthData = errCode.marshall()
        AuthSDK.getLogin().sendRequest(req)
    }

    override fun qrLoginConfirm(qrId: String, callback: ((result: QrLoginResult) -> Unit)?) {
        // The reply arrives as QRCodeConfirmEvent and is handled in addQrLoginEvent.
        qrScanConfirmCallback = callback
        val ctx = AuthSDK.generateContext()
        KLog.i(TAG, "qrLoginConfirm: qrId=$qrId, ctx=$ctx")
        val errCode = AuthRequest.QRCodeConfirmReq(qrId, "", ctx)
        val req = AuthLoginRequest.LoginWithAuthReq()
        req.mAuthData = errCode.marshall()
        AuthSDK.getLogin().sendRequest(req)
    }

    override fun qrLoginCancel(qrId: String, callback: ((result: QrLoginResult) -> Unit)?) {
        // The reply arrives as QRCodeCancelEvent and is handled in addQrLoginEvent.
        qrScanCancelCallback = callback
        val ctx = AuthSDK.generateContext()
        KLog.i(TAG, "qrLoginCancel: qrId=$qrId, ctx=$ctx")
        val errCode = AuthRequest.QRCodeCancelReq(qrId, "", ctx)
        val req = AuthLoginRequest.LoginWithAuthReq()
        req.mAuthData = errCode.marshall()
        AuthSDK.getLogin().sendRequest(req)
    }

    override fun loginFailed(errorCode: Int, description: String?) {
        KLog.i(TAG, "loginFailed $errorCode, $description")
        // An errorCode of -1 is a user cancel. It emits CancelledLogin unless the state is already
        // LoggedIn, in which case nothing is emitted. Any other code, for example 5, emits
        // LoginFailed, using the description or the default message when the description is null.
        when {
            errorCode == -1 && mLoginState.value !is LoginState.LoggedIn -> {
                mLoginState.tryEmit(LoginState.LoginTerminal.CancelledLogin())
            }
            errorCode != -1 -> {
                mLoginState.tryEmit(LoginState.LoginTerminal.LoginFailed(
                    code = errorCode,
                    msg = description ?: "登录失败"
                ))
            }
            else -> {}
        }
        // udbClear runs on every failure, cancels included, which resets the uid to 0.
        udbClear()
        CoroutineScopes.mainScope.launch {
            // For a cancel (-1) no toast is shown. When the description is null or empty, the
            // lgn_loginFailed string is shown instead.
            if (errorCode != -1) {
                val msg = if (description.isNullOrEmpty())
                    AppContextHolder.getAppContext().getString(R.string.lgn_loginFailed)
                else
                    description
                showToast(msg, true)
            }
            // Completes any pending loginSync with false before reporting Fail.
            onLoginResult(false)
            // 登录事件上报 - -1表示用户取消登录，其它情况为登录失败
            StatisticsReporter2.reportEvent(LOGIN_EID, hashMapOf("sit_eft" to "Fail"))
        }
    }

    override fun lgnBindMobileSuccess(credit: String, yyUid: String) {
        KLog.i(TAG, "lgnBindMobileSuccess $yyUid")
        KLog.i("LoginUtils", "creditLoginAfterBindMobile $yyUid")
        // The credit login's outcome comes back as an AuthSDK login event; the listener takes the
        // CreditLogin_ event, fails the login on uid 0 and returns home otherwise.
        LoginUtils.registerLoginListener { listener, event -> LambdaDispatcher2(13).invoke(listener, event) }
        LoginUtils.sendAuthRequest(
            AuthRequest.CreditLoginReq(yyUid, credit, 0, "", "CreditLogin_${AuthSDK.generateContext()}")
        )
    }

    override fun loginSuccess(uid: Long, nickName: String) {
        LogUtil.logWithContext(StringBuilder("loginSuccess ").append(uid).append(", "), nickName, TAG)
        // The uid, nickname, saved preference and LoggedIn state are updated on the io scope. The
        // UI work below runs on the main scope, and the two launches are not ordered against each
        // other.
        CoroutineScopes.ioScope.launch {
            // isLogin becomes true only once this emit has run.
            mUidFlow.emit(uid)
            mNickName = nickName
            saveUidToPref(uid)
            // 登陆状态流更新
            mLoginState.emit(LoginState.LoggedIn(uid = uid))

            // 登录事件上报
            StatisticsReporter2.reportEvent(LOGIN_EID, hashMapOf("sit_eft" to "Success"))
        }
        // Called directly on the calling thread, before either launched coroutine is guaranteed to
        // have run.
        PrvControlManager.getInstance().triggerReportWhenLoginSuccess()

        // 在主线程更新UI
        CoroutineScopes.mainScope.launch {
            // This value is the one that login() later resets to "" before opening a new
            // LoginActivity.
            LoginActivity.LoginStateHolder.loginStateLiveData.value = "destroy_login_act"
            val msg = AppContextHolder.getAppContext().getString(R.string.lgn_login_success)
            showToast(msg, false)
            // Completes any pending loginSync with true.
            onLoginResult(true)
        }
    }

    override fun autoLogin() {
        val userId = getUidFromPref()
        KLog.i(TAG, "autoLogin ${AuthSDK.getRealUid()}, $userId")
        // Only a saved uid above 0 starts an auto login. The uid goes to AuthSDK for credit login,
        // and the result returns as a LoginEvent to the listener from addOnLoginEvent.
        if (userId > 0) {
            mLoginState.tryEmit(LoginState.LoginInProgress.AutoLogin())
            AuthSDK.setCreditLoginUid(userId.toString())
        }
    }

    override fun haveSavedUid(): Boolean {
        return getUidFromPref() > 0
    }

    /**
     * Falls back to the real uid as text while no nickname has been set.
     */
    override fun getDisplayUserName(): String = if (mNickName.isEmpty()) {
        AuthSDK.getRealUid().toString()
    } else {
        mNickName
    }

    /**
     * Read-only view, so only this class can change the login state.
     */
    override fun getLoginStateFlow(): StateFlow<LoginState> = mLoginState.asStateFlow()

    override fun launchMiniProgram(
        userName: String,
        path: String,
        type: Int,
        callback: (result: Int, description: String) -> Unit
    ) {
        KLog.i(TAG, "launchMiniProgram: userName=$userName, path=$path, type=$type")
        // Passes the request and callback straight to WeChatManager without checking login status.
        WeChatManager.instance.launchMiniProgram(userName, path, type, callback)
    }

    /**
     * Each callback logs the verify type and dispatches a VerifyEvent tagged with its Stage. Only
     * RESULT carries the result string, and only ERROR carries errCode.
     */
    class VerifyCallback : IUdbVerifyCallback {
        /**
         * 验证开始
         *
         * @param verifyType    验证类型
         * @param extra         扩展参数
         */
        override fun onVerifyStart(verifyType: Int, extra: String?) {
            LogUtil.logInt(verifyType, "onVerifyStart  ", TAG)
            YYLoginVerifyEventDispatcher.dispatch(VerifyEvent(Stage.START, verifyType))
        }

        /**
         * 验证结果
         *
         * @param verifyType 验证类型
         * @param result     验证结果
         */
        override fun onVerifyResult(verifyType: Int, result: String?) {
            LogUtil.logInt(verifyType, "onVerifyResult  ", TAG)
            YYLoginVerifyEventDispatcher.dispatch(VerifyEvent(Stage.RESULT, verifyType, result))
        }


        /**
         * 验证取消
         *
         * @param verifyType 验证类型
         */
        override fun onVerifyCancel(verifyType: Int) {
            LogUtil.logInt(verifyType, "onVerifyCancel  ", TAG)
            YYLoginVerifyEventDispatcher.dispatch(VerifyEvent(Stage.CANCEL, verifyType))
        }

        /**
         * 验证出错
         *
         * @param verifyType    验证类型
         * @param errCode       错误码
         */
        override fun onError(verifyType: Int, errCode: Int) {
            LogUtil.logInt(verifyType, "onError  ", TAG)
            YYLoginVerifyEventDispatcher.dispatch(VerifyEvent(Stage.ERROR, verifyType, errCode = errCode))
        }
    }
}
