/*
 * Declares the login contract. It covers automatic and interactive login, and loginSync, a suspend
 * version that resolves to true on success and false on failure. It also covers logout, the uid,
 * OTP, web token and display-name getters, and the QR-code login steps of scan, confirm and
 * cancel, which report through optional callbacks. Login state can be read directly through
 * isLogin and getUid, or followed as StateFlows of the uid and the combined LoginState.
 * loginSuccess and loginFailed let callers report an outcome to the service, rather than fetch one
 * from it.
 */
package com.yy.yycampro.baselib.api.login

import android.app.Application
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.flow.StateFlow
import unnamed.LoginState
import unnamed.QrLoginResult

/**
 * 登录
 */
interface ILoginService {



    /**
     * 自动登录
     */
    fun autoLogin()


    /**
     * 登录
     */
    fun login(activity: FragmentActivity)

    /**
     * 登录，同步等待登录成功/失败（suspend版）
     * @return true=登录成功 false=登录失败
     */
    suspend fun loginSync(activity: FragmentActivity): Boolean
    
    /**
     * 登出
     */
    fun logout()

    /**
     * 当前用户uid
     */
    fun getUid() : Long

    /**
     * otp码
     */
    fun getOtp(): String

    /**
     * uid变化的回调（订阅式）
     */
    fun getUidFlow(): StateFlow<Long>

    /**
     * 统一登录态（值对象）
     */
    fun getLoginStateFlow(): StateFlow<LoginState>
    
    /**
     * 显示用户名（用于界面展示）
     */
    fun getDisplayUserName(): String
    
    /**
     * 是否已经登陆过
     */
    fun haveSavedUid(): Boolean

    /**
     * 初始化
     */
    fun init(application: Application, versionName: String)
    
    /**
     * 当前是否为登录状态
     */
    fun isLogin(): Boolean
    
    /**
     * 获取 webToken
     */
    fun getWebToken(): String


    /**
     * 通知登录失败
     */
    fun loginFailed(errorCode: Int, errorMsg: String? = null)

    /**
     * 通知登录成功
     */
    fun loginSuccess(yyUid: Long, nickName: String = "")

    /**
     * 启动小程序
     */
    fun launchMiniProgram(
        userName: String,
        path: String, // 小程序启动路径
        MiniPromType: Int,//小程序类型
        callback: (Int, String) -> Unit
    )


    /**
     * 更新了凭证并绑定了手机号
     */
    fun lgnBindMobileSuccess(credit: String, yyUid: String)

    // ============ 扫码登录 (QR Code Login) ============
    /**
     * 扫码登录 - 上报扫码
     */
    fun qrLoginScan(qrLoginID: String, callback: ((QrLoginResult) -> Unit)?)
    
    /**
     * 扫码登录 - 确认登录
     */
    fun qrLoginConfirm(qrLoginID: String, callback: ((QrLoginResult) -> Unit)?)
    
    /**
     * 扫码登录 - 取消登录
     */
    fun qrLoginCancel(qrLoginID: String, callback: ((QrLoginResult) -> Unit)?)
    
    /**
     * 清除扫码登录回调
     */
    fun clearQrLoginCallback()
    
    /**
     * An empty companion object still allows extension members to be declared on
     * ILoginService.Companion.
     */
    companion object {
    }
    
}
