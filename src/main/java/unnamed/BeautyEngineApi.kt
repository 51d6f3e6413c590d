/*
 * Declares a single entry point onto a beauty engine. It offers getters for controllers, loaders,
 * providers, panel hosts, services and state and event flows. It also has calls that set the
 * scene, enablement, options and data-ready state, notify modifications and release. The interface
 * keeps no state and fixes no call order, so every result comes from the implementing class.
 */
package unnamed

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

import org.json.JSONObject

import tv.athena.live.beauty.bean.ModifyType
import tv.athena.live.beauty.component.common.init.EffectConfigCheck
import tv.athena.live.beauty.core.LiveBeautyKit
import tv.athena.live.beauty.core.api.IImageLoadProvider
import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.beauty.core.api.IStatisticsReportProvider
import tv.athena.live.beauty.core.api.bean.BeautyDataReadyState
import tv.athena.live.beauty.core.data.CoreDataImpl
import tv.athena.live.beauty.innovation.adapter.api.IBeautyOvoApi
import tv.athena.live.beauty.innovation.adapter.api.IScreenTextApi
import tv.athena.live.beauty.innovation.adapter.api.ISmartBookApi
import tv.athena.live.beauty.innovation.adapter.api.IYLKCameraApi
import tv.athena.live.beauty.ui.business.effect.effecttips.EffectBubbleTipsManage
import tv.athena.live.videoeffect.api.IVideoEffectService

interface BeautyEngineApi {
    fun getBeautyEffectController(): BeautyEffectController

    fun getBeautyMaterialLoader(): BeautyMaterialLoader

    fun getSmartBookApi(): ISmartBookApi

    fun getScreenTextApi(): IScreenTextApi

    /**
     * Because of the star projection, callers read value as Any? and cannot assign it without a
     * cast to the concrete flow type. Every MutableStateFlow<*> getter here has this limit.
     */
    fun getBeautyProgressFlow(): MutableStateFlow<*>

    fun getBeautyOvoApi(): IBeautyOvoApi

    fun getBeautyFilterController(): BeautyFilterController

    fun getBeautyAbilityProvider(): BeautyAbilityProvider

    fun getEffectSelectionFlow(): MutableStateFlow<*>

    /**
     * On a star-projected shared flow, elements can be collected as Any?, but emitting needs a
     * cast.
     */
    fun getEffectClickEventFlow(): MutableSharedFlow<*>

    fun getDeviceCapability(): DeviceCapability

    fun getMakeupController(): MakeupController

    fun getLiveBeautyConfig(): ILiveBeautyConfig

    fun getEffectBubbleTipsManage(): EffectBubbleTipsManage

    fun getMainPanelHost(): EffectPanelHost

    fun getStatusFlow(): MutableStateFlow<*>

    fun getImageLoadProvider(): IImageLoadProvider

    fun getCoreData(): CoreDataImpl

    fun getExtraConfigJson(): JSONObject

    /**
     * Takes a key and a state, while clearDataReadyState takes the same BeautyDataKey type alone.
     */
    fun updateDataReadyState(key: BeautyDataKey, state: BeautyDataReadyState)

    fun getLiveBeautyKit(): LiveBeautyKit

    fun getOrientationFlow(): MutableStateFlow<*>

    fun getSettingsFlow(): MutableStateFlow<*>

    fun getPanelVisibleEventFlow(): MutableSharedFlow<*>

    fun clearDataReadyState(key: BeautyDataKey)

    fun getSecondaryPanelHost(): EffectPanelHost

    fun isReady(): Boolean

    fun release()

    fun getToastEventFlow(): MutableSharedFlow<*>

    fun exportUserConfig(): String

    fun getGestureController(): GestureController

    fun applyBeautyOption(option: BeautyOption, enable: Boolean)

    fun getEffectConfigStatus(): MutableStateFlow<*>

    fun getResourceAdapter(): ResourceAdapter

    fun getResetEventFlow(): MutableSharedFlow<*>

    fun getLiveRoomInfo(): LiveRoomInfo

    fun getEffectDownloader(): EffectDownloader

    fun getErrorStateFlow(): MutableStateFlow<*>

    fun getLoadingStateFlow(): MutableStateFlow<*>

    fun getHintFlow(): MutableStateFlow<*>

    fun getFaceDetector(): FaceDetector

    fun setEnabled(enabled: Boolean)

    fun getEffectConfigCheck(): EffectConfigCheck

    fun getVideoEffectService(): IVideoEffectService

    /**
     * Takes a ModifyType and returns nothing, so the caller gets no result back.
     */
    fun notifyModified(type: ModifyType)

    fun getApplyEventFlow(): MutableSharedFlow<*>

    fun getCameraApi(): IYLKCameraApi

    fun getRecordingFlow(): MutableStateFlow<*>

    /**
     * Takes the same BeautyScene type that getBeautyScene returns.
     */
    fun setBeautyScene(scene: BeautyScene)

    fun getStatisticsReportProvider(): IStatisticsReportProvider

    fun getMakeupStateFlow(): MutableStateFlow<*>

    fun getBeautyScene(): BeautyScene

    fun getStickerController(): StickerController
}
