/*
 * Runs the app's push service on top of PushMgr. init starts a one-time background setup: it waits
 * up to five seconds for remote config to pick a subscribe channel, configures and starts PushMgr,
 * and then follows the login state flow. Logged-in states bind the uid and web token as the push
 * account, and the overseas logout state unbinds. login and logout do nothing until setup has
 * succeeded, and preInit wires the SDK's info logs into KLog and does not depend on init.
 */
package com.yy.yycampro.push

import android.content.Context
import com.yy.pushsvc.IUdbCallback
import com.yy.pushsvc.PushMgr
import com.yy.pushsvc.YYPushKitErrorCodes
import com.yy.pushsvc.YYPushToken
import com.yy.pushsvc.base.OptionConfig
import com.yy.pushsvc.log.ILogHandler
import com.yy.pushsvc.util.PushLog
import com.yy.yycampro.baselib.api.push.IPushService
import com.yy.yycampro.baselib.utils.publessconfig.PublessConfigUtils
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import org.json.JSONObject
import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog
import unnamed.CoroutineScopes
import unnamed.LoginState
import unnamed.ServiceAccessor

@ServiceRegister(serviceInterface = IPushService::class)
class PushServiceImpl : IPushService {

    /**
     * Set only after PushMgr.init returns without throwing; it gates login, logout and the start
     * of the login observer.
     */
    @Volatile
    private var isInitialized: Boolean = false

    /**
     * Makes repeated init calls return while setup is pending. It is cleared in finally, so after
     * a failed setup a later init call can try again.
     */
    @Volatile
    private var isInitializing: Boolean = false

    internal val TAG = "PushServiceImpl"


    /**
     * The last bound account. The IUdbCallback given to appBind reads these fields when it is
     * called, so logout resets them.
     */
    private var mUid: Long = 0L
    private var mTickType: Int = 0
    private var mWebToken: String? = null

    /**
     * 初始化 PushMgr
     */
    override fun init(ctx: Context) {
        KLog.i(TAG, "init(ctx) 开始")
        // 获取 Application Context
        val app = ctx.applicationContext
        performInit(app)
    }

    /**
     * 执行实际的初始化逻辑
     */
    private fun performInit(ctx: Context) {
        if (isInitialized || isInitializing) {
            KLog.d(TAG, "Push 已初始化或正在初始化，跳过")
            return
        }
        isInitializing = true
        KLog.i(TAG, "performInit() 开始 ")

        CoroutineScopes.defaultScope.launch {
            // Takes the first non-null config; after 5000 ms the result is null and setup goes on
            // with the default channel 0.
            val configs = withTimeoutOrNull(5000) {
                PublessConfigUtils.configFlow.filterNotNull().first()
            }
            if (configs == null) {
                KLog.w(TAG, "等待统一配置超时，使用默认 channel 初始化")
            }
            val channel = parseSubscribeChannel(configs?.push_subcribe_channel)
            try {
                PushMgr.getInstace().setOptionConfig(
                    OptionConfig.Builder()
                        .setOptDelayPush(0)
                        .setOptScreenOn(false)
                        .setOptScreenUnLock(false)
                        .setOptTestModle(0)
                        .setOptInnerOnShow(true)
                        .setClickFromSvc(true)
                        .setOptEnableFcm(true)
                        .setOptSubscribeChannel(channel)
                        .build()
                )
                // The token result arrives later through this callback and is only logged;
                // isInitialized does not wait for it.
                PushMgr.getInstace().init(ctx, object : YYPushToken.IYYPushTokenCallback {
                    override fun onFailed(codes: YYPushKitErrorCodes?) {
                        KLog.e(TAG, "Push 初始化失败, errCode: $codes")
                    }

                    override fun onSuccess(token: String?) {
                        KLog.i(TAG, "Push 初始化成功, deviceToken: $token")
                    }
                }, "")

                isInitialized = true
                KLog.i(TAG, "performInit() 完成, channel=$channel")
            } catch (e: Exception) {
                KLog.e(TAG, "performInit() 异常: ${e.message}", e)
            } finally {
                isInitializing = false
            }

            // Collecting the login flow suspends this coroutine for as long as the flow runs, so
            // it must be the last step.
            if (isInitialized) {
                observeLoginState()
            }
        }
    }

    /**
     * 监听登录状态变化，自动绑定/解绑别名
     */
    private suspend fun observeLoginState() {
        val loginService = ServiceAccessor.getLoginService()?: return
        val loginStateFlow = loginService.getLoginStateFlow() ?: return
        // Each emission is handled as it arrives, so repeated LoggedIn states bind again every
        // time.
        loginStateFlow.collect {
            when (it) {
                is LoginState.LoginTerminal.LogoutOverseas -> {
                    logout("0")
                }

                is LoginState.LoggedIn -> {
                    // 登录成功，绑定别名
                    val uid = it.uid ?: 0L
                    // A missing uid becomes 0 and a missing token becomes empty, and login then
                    // rejects both without binding.
                    val webToken = ServiceAccessor.getLoginService()?.getWebToken() ?: ""
                    login(uid, 0, webToken)
                }

                else -> {
                    KLog.d(TAG, "登录状态: $it")
                }
            }
        }
    }

    private fun parseSubscribeChannel(raw: String?): Int {
        // Null or empty gives 0. Otherwise the channel field is read, with 0 when it is absent:
        // {"channel":2} gives 2, and malformed JSON is logged and gives 0.
        if (raw.isNullOrEmpty()) return 0
        return try {
            JSONObject(raw).optInt("channel")
        } catch (e: Exception) {
            KLog.e(TAG, "parseSubscribeChannel error:", e)
            0
        }
    }

    /**
     * 绑定用户别名
     *
     * @param uid 用户ID
     * @param tokenType ticket 类型
     * @param token web ticket
     */
    override fun login(uid: Long, tokenType: Int, token: String) {
        if (!isInitialized) {
            KLog.w(TAG, "Push 未初始化，无法 login")
            return
        }
        // Rejects a uid of zero or below and an empty token; a token of only spaces still passes.
        if (uid <= 0L || token == "") {
            KLog.w(TAG, "UID 或 WebToken 为空，无法 bind")
            return
        }
        // 保存登录信息
        mUid = uid
        // Stored before appBind so the callback returns this account, type and ticket.
        mTickType = tokenType
        mWebToken = token

        PushMgr.getInstace().appBind(object: IUdbCallback {
            override fun getAccount(): String? {
                return mUid.toString()
            }

            override fun getTicket(): String? {
                return mWebToken
            }

            override fun getTicketType(): Int {
                return mTickType
            }
        })
    }

    /**
     * 解绑用户别名
     *
     * @param uid 用户ID
     */
    override fun logout(uid: String) {
        if (!isInitialized) {
            KLog.w(TAG, "Push 未初始化，无法 logout")
            return
        }
        // The uid string goes straight to appUnbind; the login observer passes "0".
        PushMgr.getInstace().appUnbind(uid)
        // 清空登录信息
        mUid = 0L
        mTickType = 0
        mWebToken = null
    }

    override fun preInit(ctx: Context) {
        //强制初始化push log 调用
        PushLog.inst().init(ctx, object : ILogHandler {
            override fun i(s: String?) {
                KLog.i(TAG, s.toString())
            }
        })
    }
}
