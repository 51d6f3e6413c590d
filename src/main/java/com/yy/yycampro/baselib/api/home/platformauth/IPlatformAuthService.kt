/*
 * Declares third-party platform authorization and streaming: StateFlows hold the auth list and the
 * set of live platforms, SharedFlows announce unbinds and ping failures, and suspend calls fetch
 * auth and stream data or start and stop streams. Authorization starts from an Activity with an
 * auth URL, and the callback parameters come back through onPlatformAuthResult.
 */
package com.yy.yycampro.baselib.api.home.platformauth

import android.app.Activity
import com.yy.yycampro.baselib.api.home.platformauth.data.PlatformAuthInfo
import com.yy.yycampro.baselib.api.home.platformauth.data.PlatformStreamInfo
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

interface IPlatformAuthService {

    /**
     * 第三方平台授权状态信息流
     */
    fun getPlatformAuthInfoFlow(): StateFlow<List<PlatformAuthInfo>>

    /**
     * 获取当前第三方平台授权信息
     */
    fun getCurrentPlatformAuthInfo(): List<PlatformAuthInfo>

    /**
     * 请求所有平台的授权信息
     */
    suspend fun requestPlatformAuthList(): List<PlatformAuthInfo>?

    /**
     * 请求指定平台的推流信息
     */
    suspend fun requestPlatformStreamInfo(platformId: String): PlatformStreamInfo?

    /**
     * 启动第三方授权推流
     */
    suspend fun startPlatformLive(platformId: String): Boolean

    /**
     * Stops streaming to one platform, suspending until done; the Boolean reports whether it
     * succeeded.
     */
    suspend fun stopPlatformStream(platformId: String): Boolean

    /**
     * Not suspending and returns no result, unlike the single-platform stop above.
     */
    fun stopAllPlatformStream()

    /**
     * 取消指定平台的授权绑定
     */
    fun unbindPlatform(platformId: String)

    /**
     * 启动第三方认证
     *
     * @param activity 上下文
     * @param authUrl 授权链接
     * @param platformId 平台ID（保底字段）
     */
    fun startPlatformAuth(activity: Activity, authUrl: String, redirectUrl: String? = null,
                          platformId: String = "")

    /**
     * 授权回调解析
     */
    fun onPlatformAuthResult(activity: Activity, param: Map<String, String>)

    /**
     * Registers a callback for platform connection changes; pair with
     * removeOnPlatformConnectChangeListener.
     */
    fun addOnPlatformConnectChangeListener(listener: OnPlatformConnectChangeListener)

    fun removeOnPlatformConnectChangeListener(listener: OnPlatformConnectChangeListener)

    /**
     * 直播中的平台集合
     */
    val livePlatformSet: StateFlow<Set<String>>

    /**
     * 解绑事件流，发射被解绑的 platformId
     */
    val unbindEvent: SharedFlow<String>

    /**
     * 平台ping异常事件流，发射异常平台 ID 列表
     */
    val pingErrorEvent: SharedFlow<List<String>>
}
