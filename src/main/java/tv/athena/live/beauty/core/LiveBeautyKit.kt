/*
 * Builds and holds the core objects of the live beauty feature for one session: a login source, a
 * channel-info source, the data manager wired to both, and a lazily made video effect bridge. The
 * login and common data services are lazy, but creating dataManager forces both of them during
 * construction. updateUid pushes uid changes into the login service's state flow, where the data
 * manager can see them. The effect bridge is only built when getVideoEffectService is first
 * called.
 */
package tv.athena.live.beauty.core

import kotlinx.coroutines.CoroutineScope

import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.beauty.core.api.ILiveBeautyEventHandler
import tv.athena.live.beauty.core.data.CoreDataImpl
import tv.athena.live.beauty.core.videoeffect.VideoEffectBridge
import tv.athena.live.beauty.innovation.adapter.api.IBeautyConfigApi
import tv.athena.live.beauty.innovation.adapter.api.ILiveRoomInfoApi
import tv.athena.live.videoeffect.api.IVideoEffectService

import unnamed.BeautyDataHolder
import unnamed.BeautyLog
import unnamed.DefaultBeautyConfig
import unnamed.LoginedUser
import unnamed.StateFlowSource

class LiveBeautyKit(
    scope: CoroutineScope,
    val config: ILiveBeautyConfig,
    beautyConfigApi: IBeautyConfigApi?,
    liveRoomInfoApi: ILiveRoomInfoApi,
    dataHolder: BeautyDataHolder
) {

    /**
     * 是否启动直播美颜
     */
    @Volatile
    var started: Boolean = false

    private val loginServiceAtomic = lazy { StateFlowSource() }
    private val commonDataServiceAtomic = lazy { LiveBeautyKitCommonDataService(config.channelConfig ?: DefaultBeautyConfig()) }

    fun getCommonDataService(): LiveBeautyKitCommonDataService {
        return commonDataServiceAtomic.value
    }

    fun getLoginService(): StateFlowSource {
        return loginServiceAtomic.value
    }

    /**
     * Created eagerly during construction, so both lazy services above are already initialised by
     * the time the constructor finishes.
     */
    private val dataManager = CoreDataImpl(scope, config, beautyConfigApi, liveRoomInfoApi, getLoginService(), dataHolder, getCommonDataService().channelConfig)

    fun getDataManager(): CoreDataImpl = dataManager

    /**
     * 事件监听
     */
    var eventHandler: ILiveBeautyEventHandler? = null

    /**
     * The bridge receives this kit, so it is only built on first use, once every property of the
     * kit has been initialised.
     */
    val videoEffectBridge = lazy { VideoEffectBridge(config) }

    private val effectBridge by videoEffectBridge

    init {
        BeautyLog.logInfo(TAG, "init")
    }

    /**
     * The first call creates the bridge, and the service comes from the bridge's
     * videoEffectService.
     */
    fun getVideoEffectService(): IVideoEffectService {
        return effectBridge.videoEffectService!!
    }

    /**
     * 更新数据接口
     */
    fun updateUid(uid: Long?) {
        val currentUid = getLoginService().stateFlow.value?.uid
        // A null uid always goes through, even when nothing was set before. For example, with
        // current uid 100, updateUid(200) sets LoginedUser(200) and updateUid(100) only logs a
        // warning.
        if (uid == null || currentUid != uid) {
            val loginService = getLoginService()
            val source = loginService.stateFlow
            BeautyLog.logInfo("LoginService", "updateUid: to=$uid, from=${loginService.stateFlow.value?.uid}")
            // A non-null uid wraps into LoginedUser; null clears the login state.
            uid?.let { source.value = LoginedUser(uid = it) } ?: run { source.value = null }
            return
        }
        BeautyLog.logWarn(TAG, "updateUid: ignore the same uid")
    }


    companion object {
        private const val TAG = "LiveBeautyKit"
    }

}
