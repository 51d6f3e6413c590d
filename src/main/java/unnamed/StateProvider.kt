/*
 * The beauty data as the components read it (CoreDataImpl implements it): the effect lists, each
 * fetched again on request and held in a flow, where each type's data came from, the publess
 * configs, the user config kept locally or on the server, the prepared defaults, red points and
 * the image audit.
 */
package unnamed

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import tv.athena.live.beauty.core.api.bean.BeautyRankEffectConfig
import tv.athena.live.beauty.core.api.bean.CameraFocusConfig
import tv.athena.live.beauty.core.api.bean.GreenMattingConfig
import tv.athena.live.beauty.core.api.bean.RedPoint
import tv.athena.live.beauty.core.data.ImageContentAuditRepo
import tv.athena.live.beauty.core.data.PublessConfigManager
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.core.tempdata.ServerEffect

interface StateProvider {
    suspend fun getAndUpdateEmojiEffectData(): List<EffectGroup>?
    suspend fun getAndUpdateGestureTypeData(): List<EffectGroup>?
    suspend fun getAndUpdateFilterEffectList(): List<EffectGroup>?
    suspend fun getAndUpdateSimpleFaceEffectList(): List<ServerEffect>?
    suspend fun getAndUpdateDetailFaceEffectList(): List<EffectGroup>?
    suspend fun getAndUpdateNewBeautySimpleFaceEffectList(): List<ServerEffect>?
    suspend fun getAndUpdateNewBeautyDetailFaceEffectList(): List<EffectGroup>?
    suspend fun getAndUpdateStickerEffectList(): List<EffectGroup>?
    suspend fun getAndUpdateMattingEffectData(): List<EffectGroup>?
    fun getEffectStatus(effectType: BeautyDataType): EffectSource

    fun updateUserConfig(publishResponse: UserConfigData)
    suspend fun saveUserConfig(): String?
    fun getCurUserConfig(): UserConfigData?
    suspend fun updateUserConfigFromExternal(publishResponse: UserConfigData)
    suspend fun saveUserConfigToServer(userConfigData: UserConfigData): Boolean
    fun isActive(): Boolean
    fun isEnabled(): Boolean

    fun getFocusBlackConfig(): MutableStateFlow<FocusBlackConfig?>
    suspend fun getCameraFocusConfig(): CameraFocusConfig?
    fun getFaceWhiteConfig(): MutableStateFlow<Boolean?>
    fun getRankEffectConfig(): MutableStateFlow<BeautyRankEffectConfig?>
    fun getGreenMattingChromaConfig(): MutableStateFlow<GreenMattingConfig?>
    fun getStickerLimitConfig(): MutableStateFlow<StickerEffectConfig?>
    suspend fun isFaceWhiteConfig(): Boolean
    fun isBeautyDataOfflineMode(): Boolean

    suspend fun reloadBodyEffect()
    suspend fun isSupported(): Boolean
    fun ensureVenusModelConfigIsOk(): Boolean
    fun isBodyEffectReady(): Boolean
    suspend fun refreshOvoConfig()
    suspend fun fetchAndPrepareSkinEffect()

    /** Intelligent shape: the render effect and the calculate effect. */
    fun getSelectedFlow(): MutableStateFlow<Pair<ServerEffect, ServerEffect>?>
    fun getMattingFlow(): MutableStateFlow<List<EffectGroup>?>
    fun getGestureFlow(): StateFlow<List<EffectGroup>?>
    /** Special effect groups. */
    fun getAnimationFlow(): StateFlow<List<EffectGroup>?>
    /** Common filter presets. */
    fun getFilterFlow(): StateFlow<List<ServerEffect>?>
    fun getExpressFlow(): StateFlow<List<EffectGroup>?>
    /** Simple face effects (the body effects are among them). */
    fun getBodyEffectFlow(): StateFlow<List<ServerEffect>?>
    /** Style makeup effects. */
    fun getStyleFlow(): StateFlow<List<ServerEffect>?>
    fun getStickerFlow(): StateFlow<List<EffectGroup>?>
    /** Detail face groups. */
    fun getBeautyFlow(): StateFlow<List<EffectGroup>?>
    fun getEmojiFlow(): StateFlow<List<EffectGroup>?>
    /** New-beauty simple face effects. */
    fun getNewBodyEffectFlow(): StateFlow<List<ServerEffect>?>
    fun getBodyPathsFlow(): MutableStateFlow<Map<String, String>?>
    /** New-beauty detail face groups. */
    fun getGroupFlow(): StateFlow<List<EffectGroup>?>
    /** The highlight effect and its prepared path, the buffing list, the default face path. */
    fun getDefaultFilterFlow(): MutableStateFlow<ServerEffect?>
    fun getBuffingFlow(): MutableStateFlow<List<ServerEffect>?>
    fun getLayoutFlow(): MutableStateFlow<String?>
    fun getFaceFlow(): MutableStateFlow<String?>
    fun getBodyEffectDataFlow(): StateFlow<List<ServerEffect>?>
    fun getNewBodyEffectDataFlow(): StateFlow<List<ServerEffect>?>
    fun getDefaultOpacity(): String
    /** The prepared part-light effect path, and the buffing/opacity topics' paths by topic name. */
    fun getPartLightPathFlow(): StateFlow<String?>
    fun getOpacityTopicPathsFlow(): StateFlow<Map<String, String>>

    fun getRedPointStatus(redPoint: RedPoint): Boolean
    fun saveRedPointStatus(redPoint: RedPoint)
    val imageContentAuditRepo: ImageContentAuditRepo
    /** The publess configs, the effect black list among them. */
    fun getPublessConfigManager(): PublessConfigManager
}
