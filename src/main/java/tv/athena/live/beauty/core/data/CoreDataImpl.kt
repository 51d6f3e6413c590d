/*
 * Serves as the single data entry point of the beauty module, delegating each query to one of four
 * managers that the init block builds in dependency order on one private coroutine scope. The
 * effect-list getters read a cached flow value first. They refetch only when the room is not on
 * air or the cache is too small, then return whatever the flow holds afterwards. updateAllOvoData
 * drives a full reload: it cancels any earlier reload, clears the caches, and fetches the publish
 * config before the ovo data, which is then prepared by the default config manager. User config
 * goes either to local storage or to the server through a suspended callback.
 */
package tv.athena.live.beauty.core.data

import com.yy.lpfm2.livebeautyconfig.domain.pb.nano.Lpfm2ClientLivebeautyconfig
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.api.bean.CameraFocusConfig
import tv.athena.live.beauty.core.api.bean.EffectFaceWhiteConfig
import tv.athena.live.beauty.core.api.bean.RedPoint
import unnamed.BeautyConfigBase
import tv.athena.live.beauty.core.data.impl.EffectConfigRepository
import tv.athena.live.beauty.core.data.impl.BaizhanOvoConfigImpl
import tv.athena.live.beauty.core.data.impl.YyOvoConfigImpl
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.core.tempdata.NoticeGroup
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.core.venus.VenusHandleCore
import tv.athena.live.beauty.innovation.adapter.api.IBeautyConfigApi
import tv.athena.live.beauty.innovation.adapter.api.ILiveRoomInfoApi
import tv.athena.live.beauty.utils.FlowUtils
import tv.athena.live.beauty.utils.isWholeBodyEffect
import unnamed.SharedPrefsUtils
import unnamed.BeautyDataHolder
import unnamed.BeautyLocalDefaultData
import unnamed.BeautyLog
import unnamed.CoreExceptionHandler
import tv.athena.live.beauty.core.api.bean.BeautyRankEffectConfig
import tv.athena.live.beauty.core.api.bean.GreenMattingConfig
import unnamed.EffectSource
import unnamed.FocusBlackConfig
import unnamed.StickerEffectConfig
import unnamed.BeautyDataType
import unnamed.LiveState
import unnamed.LogUtil
import unnamed.LogUtils
import unnamed.StateFlowSource
import unnamed.StateProvider
import unnamed.UserConfigData
import unnamed.UserConfigSaveCallback

/**
 * Constructor parameters without val are used only in the init block. The managers built there
 * keep the references they need, so later methods reach them through those managers, for example
 * userConfigManager.liveBeautyConfig.
 */
class CoreDataImpl(
        scope: CoroutineScope,
        publessLiveBeautyConfig: ILiveBeautyConfig,
        beautyConfigApi: IBeautyConfigApi?,
        liveRoomInfoApi: ILiveRoomInfoApi,
        yyReportUidProvider: StateFlowSource,
        private val ovoStatusProviderField: BeautyDataHolder,
        channelConfig: BeautyConfigBase
) : StateProvider {

    /**
     * Reload progress marker: it starts at NONE and is written only by updateAllOvoData, which
     * sets RELOAD before launching the fetch and FINISH after joining it.
     */
    private val curState = MutableStateFlow(CoreDataState.NONE)

    private val publessConfigManager: PublessConfigManager

    override fun getPublessConfigManager(): PublessConfigManager = publessConfigManager
    /**
     * Typed as EffectConfigRepository. The concrete class is chosen once in init from the beauty
     * mode, so every effect getter below talks to whichever implementation was picked.
     */
    internal val ovoConfigManager: EffectConfigRepository
    private val defaultConfigManager: DefaultConfigManager
    internal val userConfigManager: UserConfigManager

    /**
     * Held as a Lazy so the audit repo, which is given this instance, is created only on the first
     * read of imageContentAuditRepo rather than during construction.
     */
    private val imageContentAuditRepoLazy: Lazy<ImageContentAuditRepo>

    /**
     * One BeautyLocalDefaultData instance is passed to both the ovo repository and the default
     * config manager, so both work on the same local default state.
     */
    val localDefaultData: BeautyLocalDefaultData

    private var uid = 0L

    /**
     * Job of the most recent reload fetch, kept so that the next updateAllOvoData call can cancel
     * it before starting its own.
     */
    private var reloadJob: Job? = null

    /**
     * Keeps the caller's context elements but runs on Dispatchers.Default. Adding a fresh
     * SupervisorJob replaces the caller's Job, so a failing child does not cancel its siblings,
     * and cancelling the passed scope does not cancel these children. CoreExceptionHandler is
     * installed as the handler for uncaught failures.
     */
    internal val scopeField =
        CoroutineScope(
            scope.coroutineContext
                    + Dispatchers.Default
                    + SupervisorJob()
                    + CoreExceptionHandler(CoroutineExceptionHandler.Key)
        )

    init {
        // Created first because both effect managers below take it as a constructor argument.
        localDefaultData = BeautyLocalDefaultData()

        // Built before the other managers because the ovo repository and the user config manager
        // both receive it.
        publessConfigManager = PublessConfigManager(scopeField, publessLiveBeautyConfig, yyReportUidProvider)
        ovoConfigManager =
            if (publessLiveBeautyConfig.beautyMode == BeautyMode.Default) {
                BaizhanOvoConfigImpl(scopeField, publessConfigManager, publessLiveBeautyConfig, yyReportUidProvider, channelConfig, localDefaultData)
            } else {
                YyOvoConfigImpl(scopeField, publessConfigManager, publessLiveBeautyConfig, yyReportUidProvider, channelConfig, localDefaultData)
            }
        // Must come after ovoConfigManager, which it receives as its source of effect data.
        defaultConfigManager = DefaultConfigManager(scopeField, ovoConfigManager, publessLiveBeautyConfig, localDefaultData)
        userConfigManager = UserConfigManager(publessLiveBeautyConfig, beautyConfigApi, yyReportUidProvider, publessConfigManager)
        BeautyLog.logInfo(TAG, "new instance")

        // The Kotlin lazy default is synchronized, so concurrent first reads still build only one
        // ImageContentAuditRepo.
        imageContentAuditRepoLazy = lazy {
            ImageContentAuditRepo(scopeField, publessLiveBeautyConfig, liveRoomInfoApi)
        }
    }

    /**
     * Returns the emoji list, refetching first when allowed. A null list counts as size 0 for the
     * check, but it is logged as null.
     */
    override suspend fun getAndUpdateEmojiEffectData(): List<EffectGroup>? {
        val list = ovoConfigManager.getEmojiListFlow().value
        val emojiDataSize = list?.size
        // Refetches even while on air when at most one emoji is cached. For example, on air with 1
        // item, it refetches; on air with 2 items, it keeps the cache.
        val canUpdate = canUpdateOvoData() || (emojiDataSize ?: 0) <= 1
        BeautyLog.logInfo(TAG, "getAndUpdateEmojiEffectData dataSize=$emojiDataSize canUpdate=$canUpdate")
        if (canUpdate) {
            ovoConfigManager.getAndUpdateEmojiListFlow()
        } else {
            BeautyLog.logInfo(TAG, "getAndUpdateEmojiEffectData: ignore update")
        }
        // The flow is read again after the fetch, so the caller gets the fetched list, or the
        // unchanged cache when the update was skipped.
        return ovoConfigManager.getEmojiListFlow().value
    }

    override suspend fun getAndUpdateGestureTypeData(): List<EffectGroup>? {
        val list = ovoConfigManager.gestureFlow.value
        val dataSize = list?.size ?: 0
        // A null or empty gesture list always triggers a fetch; a non-empty one is refreshed only
        // when not on air.
        val canUpdate = canUpdateOvoData() || dataSize <= 0
        BeautyLog.logInfo(TAG, "getAndUpdateGestureTypeData dataSize=$dataSize canUpdate=$canUpdate")
        if (canUpdate) {
            ovoConfigManager.fetchGestureData()
        } else {
            BeautyLog.logInfo(TAG, "getAndUpdateGestureTypeData: ignore update")
        }
        val result = ovoConfigManager.gestureFlow.value
        LogUtils.logInteger(StringBuilder("getAndUpdateGestureTypeData: size="), result?.size, TAG)
        return result
    }

    /**
     * Follows the same rule as gestures: fetch when the cache is null or empty, or when not on
     * air, then return the flow value read after the fetch.
     */
    override suspend fun getAndUpdateFilterEffectList(): List<EffectGroup>? {
        val list = ovoConfigManager.filterFlow.value
        val dataSize = list?.size ?: 0
        val canUpdate = canUpdateOvoData() || dataSize <= 0
        BeautyLog.logInfo(TAG, "getAndUpdateFilterEffectList dataSize=$dataSize canUpdate=$canUpdate")
        if (canUpdate) {
            ovoConfigManager.fetchFilterData()
        } else {
            BeautyLog.logInfo(TAG, "getAndUpdateFilterEffectList: ignore update")
        }
        val result = ovoConfigManager.filterFlow.value
        LogUtils.logInteger(StringBuilder("getAndUpdateFilterEffectList: size="), result?.size, TAG)
        return result
    }

    /**
     * Unlike the getters above, no live-state check is made here; the whole decision is left to
     * simpleFaceFlowFetch, and its result is returned as is.
     */
    override suspend fun getAndUpdateSimpleFaceEffectList(): List<ServerEffect>? {
        val list = ovoConfigManager.getAndUpdateSimpleFaceEffectList()
        LogUtils.logInteger(StringBuilder("getAndUpdateSimpleFaceEffectList: size="), list?.size, TAG)
        return list
    }

    /**
     * Also delegates entirely to the repository's fetch method, with no cache-size or on-air check
     * in this class.
     */
    override suspend fun getAndUpdateDetailFaceEffectList(): List<EffectGroup>? {
        val list = ovoConfigManager.getAndUpdateDetailFaceEffectList()
        LogUtils.logInteger(StringBuilder("getAndUpdateDetailFaceEffectList: size="), list?.size, TAG)
        return list
    }

    /**
     * Same delegation pattern, using the new-beauty simple face list.
     */
    override suspend fun getAndUpdateNewBeautySimpleFaceEffectList(): List<ServerEffect>? {
        val list = ovoConfigManager.getAndUpdateNewBeautySimpleFaceEffectList()
        LogUtils.logInteger(StringBuilder("getAndUpdateNewBeautySimpleFaceEffectList: size="), list?.size, TAG)
        return list
    }

    /**
     * Same delegation pattern, using the new-beauty detail face list.
     */
    override suspend fun getAndUpdateNewBeautyDetailFaceEffectList(): List<EffectGroup>? {
        val list = ovoConfigManager.getAndUpdateNewBeautyDetailFaceEffectList()
        LogUtils.logInteger(StringBuilder("getAndUpdateNewBeautyDetailFaceEffectList: size="), list?.size, TAG)
        return list
    }

    /**
     * Stickers use the empty-cache-or-not-on-air rule; the result is read back from stickerFlow
     * after any fetch.
     */
    override suspend fun getAndUpdateStickerEffectList(): List<EffectGroup>? {
        val list = ovoConfigManager.decalFlow.value
        val dataSize = list?.size ?: 0
        val canUpdate = canUpdateOvoData() || dataSize <= 0
        BeautyLog.logInfo(TAG, "getAndUpdateStickerEffectList dataSize=$dataSize canUpdate=$canUpdate")
        if (canUpdate) {
            ovoConfigManager.fetchDecalData()
        } else {
            BeautyLog.logInfo(TAG, "getAndUpdateStickerEffectList: ignore update")
        }
        val result = ovoConfigManager.decalFlow.value
        LogUtils.logInteger(StringBuilder("getAndUpdateStickerEffectList: size="), result?.size, TAG)
        return result
    }

    override suspend fun getAndUpdateMattingEffectData(): List<EffectGroup>? {
        val list = ovoConfigManager.mattingFlow.value
        val dataSize = list?.size
        // The matting threshold is 2, so while on air a cache of 0, 1 or 2 items is still
        // refreshed, and only 3 or more are kept. For example, 2 items on air leads to an update.
        val canUpdate = canUpdateOvoData() || (dataSize ?: 0) <= 2
        BeautyLog.logInfo(TAG, "getAndUpdateMattingEffectData dataSize=$dataSize canUpdate=$canUpdate")
        if (canUpdate) {
            // Here the update goes through getAndUpdateMattingListFlow; its return value is
            // ignored, and mattingFlow is read afterwards instead.
            ovoConfigManager.getAndUpdateMattingListFlow()
        } else {
            BeautyLog.logInfo(TAG, "getAndUpdateMattingEffectData: ignore update")
        }
        return ovoConfigManager.mattingFlow.value
    }

    /**
     * 判断当前是否可以更新Ovo数据
     */
    fun canUpdateOvoData(): Boolean {
        // Any live state other than LiveState.OnAir allows updates, so every non-broadcasting
        // state counts as updatable.
        val canUpdate = ovoStatusProviderField.liveStateFlow.value !is LiveState.LiveOnAirState
        LogUtil.logBoolean("canUpdateOvoData: ", TAG, canUpdate)
        return canUpdate
    }

    // hide, display, unknown
    override fun getEffectStatus(effectType: BeautyDataType): EffectSource {
        // Each effect type is looked up in the ovo repository under its own key string. The last
        // three branches use other sources: user config status, body effect readiness and Venus
        // readiness.
        val status = when (effectType) {
            BeautyDataType.FilterEffect -> {
                ovoConfigManager.getEffectStatus("filter")
            }
            BeautyDataType.DetailFaceEffect -> {
                ovoConfigManager.getEffectStatus("detical_face_type")
            }
            BeautyDataType.SimpleFaceEffect -> {
                ovoConfigManager.getEffectStatus("simple_face_type")
            }
            BeautyDataType.NewBeautySimpleFaceEffect -> {
                ovoConfigManager.getEffectStatus("new_simple_face_type")
            }
            BeautyDataType.NewBeautyDetailFaceEffect -> {
                ovoConfigManager.getEffectStatus("new_detail_face_type")
            }
            BeautyDataType.SkinEffect -> {
                ovoConfigManager.getEffectStatus("skin")
            }
            BeautyDataType.StickEffect -> {
                ovoConfigManager.getEffectStatus("decal")
            }
            BeautyDataType.GestureEffect -> {
                ovoConfigManager.getEffectStatus("gesture")
            }
            BeautyDataType.SpecialEffect -> {
                // Special effects depend on two keys: the result is Default only when both are
                // Default, and any other combination, including an Unknown, gives Hidden.
                val expressionStatus = ovoConfigManager.getEffectStatus("expression")
                val effectStatus = ovoConfigManager.getEffectStatus("effect")
                if (expressionStatus == EffectSource.Default && effectStatus == EffectSource.Default) {
                    EffectSource.Default
                } else {
                    EffectSource.Hidden
                }
            }
            BeautyDataType.MattingEffect -> {
                ovoConfigManager.getEffectStatus("pcyyBackground")
            }
            BeautyDataType.UserConfigType -> {
                userConfigManager.fetchState
            }
            // Body and Venus readiness are reduced to Default or Hidden, so these two types never
            // report Unknown.
            BeautyDataType.BodyEffect -> {
                if (isBodyEffectReady()) {
                    EffectSource.Default
                } else {
                    EffectSource.Hidden
                }
            }
            BeautyDataType.VenusModel -> {
                if (ensureVenusModelConfigIsOk()) {
                    EffectSource.Default
                } else {
                    EffectSource.Hidden
                }
            }
            else -> {
                EffectSource.Unknown
            }
        }
        return status
    }

    /**
     * Only writes the given config locally; nothing is sent to the server from here.
     */
    override fun updateUserConfig(publishResponse: UserConfigData) {
        userConfigManager.saveUserConfigToLocal(publishResponse)
    }

    override suspend fun saveUserConfig(): String? {
        return userConfigManager.getAndUpdateUserConfig()
    }

    override fun getFocusBlackConfig(): MutableStateFlow<FocusBlackConfig?> {
        val config = publessConfigManager.focusBlackFlow
        BeautyLog.logInfo(TAG, "getFocusBlackConfig: $config")
        return config
    }

    override fun getCurUserConfig(): UserConfigData? {
        return userConfigManager.userConfigFlow.value
    }

    /**
     * The config is applied before it is emitted, so anything collecting userConfigFlow receives a
     * value that has already been applied.
     */
    override suspend fun updateUserConfigFromExternal(publishResponse: UserConfigData) {
        userConfigManager.saveUserConfigToLocal(publishResponse)
        userConfigManager.userConfigFlow.tryEmit(publishResponse)
        BeautyLog.logInfo("UserConfigManager", "updateUserConfigFromExternal")
    }

    override suspend fun getCameraFocusConfig(): CameraFocusConfig? {
        // Returns the current snapshot of focusConfigFlow without fetching, so it may be null
        // before the publish config has loaded.
        val config = publessConfigManager.focusConfigFlow.value
        BeautyLog.logInfo(TAG, "getCameraFocusConfig: $config")
        return config
    }

    override fun getFaceWhiteConfig(): MutableStateFlow<Boolean?> {
        return publessConfigManager.getFaceWhiteFlow()
    }

    override fun getRankEffectConfig(): MutableStateFlow<BeautyRankEffectConfig?> {
        val config = publessConfigManager.rankEffectFlow
        BeautyLog.logInfo(TAG, "getRankEffectConfig: $config")
        return config
    }

    override fun getGreenMattingChromaConfig(): MutableStateFlow<GreenMattingConfig?> {
        val config = publessConfigManager.greenMattingFlow
        BeautyLog.logInfo(TAG, "getGreenMattingChromaConfig: $config")
        return config
    }

    override fun getStickerLimitConfig(): MutableStateFlow<StickerEffectConfig?> {
        val config = publessConfigManager.stickerConfigFlow
        BeautyLog.logInfo(TAG, "getStickerLimitConfig: $config")
        return config
    }

    /**
     * A full reload, suspending the caller until the new fetch job ends. Calling it again cancels
     * the earlier job but does not wait for it, and the new reset starts right away.
     */
    suspend fun updateAllOvoData() {
        BeautyLog.logInfo(TAG, "updateAllOvoData: start, curState=$curState, uid=$uid")
        reloadJob?.let {
            it.cancel(CancellationException("reload all ovo data"))
            BeautyLog.logInfo(TAG, "updateAllOvoData: cancel last success")
        }

        val startTime = System.currentTimeMillis()

        // The repository data is reset and three default flows are cleared to null before the
        // local defaults are reloaded, so observers see emptied values rather than data from the
        // previous load.
        ovoConfigManager.resetAllData()

        defaultConfigManager.partLightPathFlow.tryEmit(null)
        defaultConfigManager.sentinelFlow.tryEmit(null)
        defaultConfigManager.partLightEffectFlow.tryEmit(null)

        ovoConfigManager.initLocalDefaultData()

        curState.tryEmit(CoreDataState.RELOAD)
        // Publish config is fetched before ovo data inside one job. It is launched in scopeField
        // rather than run inline so that a later reload can cancel it through reloadJob.
        val fetchJob = scopeField.launch {
            fetchPublishConfig()
            fetchAndPrepareOvoData()
        }
        reloadJob = fetchJob

        // join returns once the job ends, whether it completed, failed or was cancelled by a newer
        // reload. FINISH is emitted in each of these cases; only cancellation of the calling
        // coroutine itself makes join throw.
        fetchJob.join()
        curState.tryEmit(CoreDataState.FINISH)
        BeautyLog.logInfo(TAG, "updateAllOvoData: fetchJob join finish,cost ${System.currentTimeMillis() - startTime} ms")
    }

    override suspend fun reloadBodyEffect() {
        BeautyLog.logInfo(TAG, "reloadBodyEffect")
        this.defaultConfigManager.reloadBodyEffect()
    }

    /**
     * Always reports support; there is no condition behind it.
     */
    override suspend fun isSupported(): Boolean {
        return true
    }

    /**
     * Returns false without any request in offline mode, or when useLocalUserConfig is set.
     * Otherwise it suspends until UserConfigSaveCallback resumes the continuation with the server
     * result.
     */
    override suspend fun saveUserConfigToServer(
        userConfigData: UserConfigData
    ): Boolean {
        val liveBeautyConfig = userConfigManager.liveBeautyConfig
        val isOfflineMode = publessConfigManager.isBeautyDataOfflineMode()
        if (isOfflineMode) {
            BeautyLog.logInfo("UserConfigManager", "[saveUserConfigToServer] isBeautyDataOfflineMode:$isOfflineMode, ignore!")
            return false
        }
        // Compared with == true because the flag is nullable; null is treated as false, so the
        // request still goes to the server.
        if (liveBeautyConfig.useLocalUserConfig == true) {
            userConfigManager.saveUserConfigToLocal(userConfigData)
            BeautyLog.logInfo("UserConfigManager", "[saveUserConfigToServer] is useLocalUserConfig , ignore")
            return false
        }
        return suspendCancellableCoroutine { continuation ->
            val req = Lpfm2ClientLivebeautyconfig.SetLiveBeautyConfigReq()
            val flatConfig = Lpfm2ClientLivebeautyconfig.LiveBeautyConfig()
            flatConfig.data = userConfigData.yyDataFlat
            req.yyDataFlat = flatConfig
            val dataConfig = Lpfm2ClientLivebeautyconfig.LiveBeautyConfig()
            dataConfig.data = userConfigData.yyData
            req.yyData = dataConfig
            val visualConfig = Lpfm2ClientLivebeautyconfig.LiveBeautyConfig()
            visualConfig.data = userConfigData.visualEffects
            req.visualEffects = visualConfig
            req.lastBeautyVersion = userConfigData.lastBeautyVersion
            req.sdkVersion = "1.0.0"
            // bizAppId wins when present; when it is null, hostName is sent in its place.
            req.bizAppid = liveBeautyConfig.bizAppId ?: liveBeautyConfig.hostName
            BeautyLog.logInfo("UserConfigManager", "[saveUserConfigToServer] userConfig = $userConfigData req = $req")
            val api = userConfigManager.beautyConfigApi
            if (api == null) {
                continuation.resume(false)
                return@suspendCancellableCoroutine
            }
            api.setLiveBeautyConfig(
                req,
                UserConfigSaveCallback(continuation, userConfigManager, userConfigData)
            )
        }
    }

    override fun isActive(): Boolean {
        return userConfigManager.shouldUpdate()
    }

    /**
     * In offline mode, enabled means the user config status is anything but Unknown; in online
     * mode, it is the same as isActive.
     */
    override fun isEnabled(): Boolean {
        if (publessConfigManager.isBeautyDataOfflineMode()) {
            return userConfigManager.fetchState != EffectSource.Unknown
        }
        return userConfigManager.shouldUpdate()
    }

    override fun ensureVenusModelConfigIsOk(): Boolean {
        // Ready only when Venus is in exactly ReadyStatus; any other init status gives false.
        val isVenusReady = VenusHandleCore.statusFlow.value == VenusHandleCore.InitStatus.ReadyStatus

        LogUtil.logBoolean("ensureVenusModelConfigIsOk: isVenusReady=", TAG, isVenusReady)
        return isVenusReady
    }

    /**
     * Paths are keyed as "id_name_md5". A whole-body effect found in the new list with no path
     * returns false at once. A whole-body effect in the default list must have a non-empty path.
     * If neither list has one, the result is true.
     */
    override fun isBodyEffectReady(): Boolean {
        val paths = ovoConfigManager.bodyPathsFlow.value
        var isDefaultReady = true
        // Only the first whole-body entry of each list is checked. For example, with no default
        // whole-body entry and a new one whose path exists, the result is true.
        val defaultBody = ovoConfigManager.stickerFlow.value?.firstOrNull { it.isWholeBodyEffect() }
        if (defaultBody != null) {
            val path = paths?.get("${defaultBody.id}_${defaultBody.name}_${defaultBody.md5}")
            val isNullOrEmpty = path.isNullOrEmpty()
            BeautyLog.logInfo(ovoConfigManager.logTag, "isBodyEffectReady: default body:${defaultBody.toSimpleString()} isNullOrEmpty:$isNullOrEmpty")
            isDefaultReady = !isNullOrEmpty
        }
        val newBody = ovoConfigManager.newSimpleFaceList.value?.firstOrNull { it.isWholeBodyEffect() }
        if (newBody != null) {
            val path = paths?.get("${newBody.id}_${newBody.name}_${newBody.md5}")
            val isNullOrEmpty = path.isNullOrEmpty()
            BeautyLog.logInfo(ovoConfigManager.logTag, "isBodyEffectReady: new body:${newBody.toSimpleString()} isNullOrEmpty:$isNullOrEmpty")
            if (isNullOrEmpty) {
                return false
            }
        }
        return isDefaultReady
    }

    override suspend fun isFaceWhiteConfig(): Boolean {
        // The manager reads "beauty_flat_config" into its face white flow; only isWhite equal to 1
        // counts as true. If the config is missing, the previous value stays and is returned.
        val value = publessConfigManager.getFaceWhiteFlow().value
        if (value != null) {
            LogUtil.logBoolean("isFaceWhiteConfig: ", TAG, value)
            return value
        }
        BeautyLog.logWarn(TAG, "isFaceWhiteConfig: null, return default false!")
        // No config has ever been emitted, so the method answers false.
        return false
    }

    override fun isBeautyDataOfflineMode(): Boolean {
        return publessConfigManager.isBeautyDataOfflineMode()
    }

    override suspend fun refreshOvoConfig() {
    }

    override fun getSelectedFlow(): MutableStateFlow<Pair<ServerEffect, ServerEffect>?> {
        return ovoConfigManager.selectedFlow
    }

    override fun getMattingFlow(): MutableStateFlow<List<EffectGroup>?> {
        return ovoConfigManager.mattingFlow
    }

    override fun getGestureFlow(): StateFlow<List<EffectGroup>?> {
        return ovoConfigManager.gestureFlow
    }

    override fun getAnimationFlow(): StateFlow<List<EffectGroup>?> {
        return ovoConfigManager.effectFlow
    }

    override fun getFilterFlow(): StateFlow<List<ServerEffect>?> {
        return ovoConfigManager.emoticonsFlow
    }

    override fun getExpressFlow(): StateFlow<List<EffectGroup>?> {
        return ovoConfigManager.expressionFlow
    }

    override fun getBodyEffectFlow(): StateFlow<List<ServerEffect>?> {
        return ovoConfigManager.stickerFlow
    }

    override fun getStyleFlow(): StateFlow<List<ServerEffect>?> {
        return ovoConfigManager.sceneFlow
    }

    override fun getStickerFlow(): StateFlow<List<EffectGroup>?> {
        return ovoConfigManager.decalFlow
    }

    override fun getBeautyFlow(): StateFlow<List<EffectGroup>?> {
        return ovoConfigManager.makeupFlow
    }

    override fun getEmojiFlow(): StateFlow<List<EffectGroup>?> {
        return ovoConfigManager.getEmojiListFlow()
    }

    override fun getNewBodyEffectFlow(): StateFlow<List<ServerEffect>?> {
        return ovoConfigManager.newSimpleFaceList
    }

    /**
     * The current promotion notice group (dialog and entry promotions) that PromotionManager
     * follows; null when there is none. Set through updateNoticeResource. Nothing in this build
     * queries notices (the host's OVO adapter fails every notice query), so it normally stays null.
     */
    private val noticeResourceState = MutableStateFlow<NoticeGroup?>(null)

    fun getNoticeResourceState(): StateFlow<NoticeGroup?> = noticeResourceState

    fun updateNoticeResource(group: NoticeGroup?) {
        BeautyLog.logInfo(TAG, "updateNoticeResource: $group")
        noticeResourceState.value = group
    }

    /**
     * The pre-live bubble keys in priority order ("filter", "dynamic_beauty", ...) that
     * BubbleManager picks from; null when none are configured. No config in this build carries
     * the list, so it stays null unless updateBubbleList sets it.
     */
    private val bubbleListState = MutableStateFlow<List<String>?>(null)

    fun bubbleList(): List<String>? = bubbleListState.value

    fun updateBubbleList(list: List<String>?) {
        BeautyLog.logInfo(TAG, "updateBubbleList: $list")
        bubbleListState.value = list
    }

    /** Prepared part-light (local brightening) effect path; null until prepared. */
    override fun getPartLightPathFlow(): StateFlow<String?> {
        return defaultConfigManager.partLightPathFlow
    }

    /** Prepared buffing/opacity topic resource paths keyed by topic name. */
    override fun getOpacityTopicPathsFlow(): StateFlow<Map<String, String>> {
        return defaultConfigManager.topicPathsFlow
    }

    override fun getBodyPathsFlow(): MutableStateFlow<Map<String, String>?> {
        return ovoConfigManager.bodyPathsFlow
    }

    override fun getGroupFlow(): StateFlow<List<EffectGroup>?> {
        return ovoConfigManager.newDetailFaceList
    }

    override fun getDefaultFilterFlow(): MutableStateFlow<ServerEffect?> {
        return this.defaultConfigManager.partLightEffectFlow
    }

    override fun getBuffingFlow(): MutableStateFlow<List<ServerEffect>?> {
        return this.defaultConfigManager.buffingFlow
    }

    override fun getLayoutFlow(): MutableStateFlow<String?> {
        return this.defaultConfigManager.sentinelFlow
    }

    override fun getFaceFlow(): MutableStateFlow<String?> {
        return this.defaultConfigManager.faceFlow
    }

    override fun getBodyEffectDataFlow(): StateFlow<List<ServerEffect>?> {
        // The identity mapping passes the simple face values through unchanged. mapToStateFlow is
        // called again on every call, with scopeField as its scope.
        return FlowUtils.mapToStateFlow(ovoConfigManager.stickerFlow, scopeField) {
            return@mapToStateFlow it
        }
    }

    override fun getNewBodyEffectDataFlow(): StateFlow<List<ServerEffect>?> {
        // Same identity mapping as above, but for the new body effect list.
        return FlowUtils.mapToStateFlow(ovoConfigManager.newSimpleFaceList, scopeField) {
            return@mapToStateFlow it
        }
    }

    /**
     * Prefers a buffing item whose topicName is exactly "Opacity". Failing that, it uses the first
     * item whose operationType is not 3, if that item has a non-empty topicName. Otherwise it
     * falls back to "Opacity".
     */
    override fun getDefaultOpacity(): String {
        val opacity = "Opacity"
        val ovoThemeList = this@CoreDataImpl.defaultConfigManager.buffingFlow.value
        val findOpacity = ovoThemeList?.firstOrNull {
            it.topicName == opacity
        }
        var result = opacity
        if (findOpacity == null) {
            // For example, a list with A (type 3) and B (type 1) and no "Opacity" item yields "B";
            // a null list keeps "Opacity".
            val item = ovoThemeList?.firstOrNull { it.operationType != 3 }
            BeautyLog.logWarn(TAG, "getDefaultOpacity: not found default-> ${opacity}, first valid item: ${item?.topicName}")
            val re = item?.topicName
            if (!re.isNullOrEmpty()) {
                result = re
            }
        } else {
            BeautyLog.logInfo(TAG, "getDefaultOpacity: $opacity exist on ovo list")
        }
        BeautyLog.logInfo(TAG, "getDefaultOpacity: $result")
        return result
    }

    override fun getRedPointStatus(redPoint: RedPoint): Boolean {
        // The key includes the uid, so red point state is stored per user; a key that was never
        // written reads as false.
        val key = "red_point_" + redPoint.name + "_" + ovoConfigManager.userInfo.currentUid()
        val status = SharedPrefsUtils.getDefaultPreferences().getBoolean(key, false)
        BeautyLog.logDebug(ovoConfigManager.logTag, "getRedPointStatus: $key, $status")
        BeautyLog.logDebug(TAG, "getRedPointStatus: $redPoint, $status")
        return status
    }

    override fun saveRedPointStatus(redPoint: RedPoint) {
        BeautyLog.logDebug(TAG, "saveRedPointStatus: $redPoint, false")
        // Always stores false, whatever the previous state was.
        ovoConfigManager.saveRedPointStatus(redPoint, false)
    }

    override val imageContentAuditRepo: ImageContentAuditRepo
        get() {
            return imageContentAuditRepoLazy.value
        }

    /**
     * Public so it can also run outside updateAllOvoData; it adds timing logs around the manager's
     * fetch and runs in the caller's coroutine.
     */
    suspend fun fetchPublishConfig() {
        BeautyLog.logInfo("CoreDataImpl", "fetchPublishConfig start -----------------")
        val start = System.currentTimeMillis()
        this.publessConfigManager.innerFetchPublishConfig()
        val end = System.currentTimeMillis()
        BeautyLog.logInfo("CoreDataImpl", "fetchPublishConfig end, cost ${end - start} ms")
    }

    /**
     * Ovo data is fetched to completion before defaultConfigManager.prepare runs. offlineReloadOvo
     * keeps the same order.
     */
    private suspend fun fetchAndPrepareOvoData() {
        BeautyLog.logInfo("CoreDataImpl", "fetchAndPrepareOvoData: ovo.fetchData -> config.prepare -----------------")
        var start = System.currentTimeMillis()
        ovoConfigManager.fetchData()
        var end = System.currentTimeMillis()
        BeautyLog.logInfo("CoreDataImpl", "fetchAndPrepareOvoData ovo fetch end, cost ${end - start} ms")
        start = System.currentTimeMillis()
        defaultConfigManager.prepare()
        end = System.currentTimeMillis()
        BeautyLog.logInfo("CoreDataImpl", "fetchAndPrepareOvoData config.prepare end, cost ${end - start} ms")
    }

    suspend fun offlineReloadPubless() {
        val start = System.currentTimeMillis()
        BeautyLog.logInfo("CoreDataImpl", "[offlineReloadPubless] start")
        // The flag is cleared before the fetch and left false afterwards.
        this.publessConfigManager.notUpdateConfig = false

        this.publessConfigManager.innerFetchPublishConfig()
        val end = System.currentTimeMillis()
        BeautyLog.logInfo("CoreDataImpl", "[offlineReloadPubless] end, useTime=${end - start}")
    }

    /**
     * Repeats the fetch and prepare steps without resetting caches, changing curState or
     * cancelling reloadJob, and runs in the caller's coroutine rather than in scopeField.
     */
    suspend fun offlineReloadOvo() {
        val start = System.currentTimeMillis()
        BeautyLog.logInfo("CoreDataImpl", "[offlineReloadOvo] start")
        ovoConfigManager.fetchData()
        BeautyLog.logInfo("CoreDataImpl", "[ovoConfigManager] [offlineReloadOvo] end cost = ${System.currentTimeMillis() - start} ")

        val prepareStart = System.currentTimeMillis()
        this.defaultConfigManager.prepare()
        val prepareEnd = System.currentTimeMillis()
        BeautyLog.logInfo("CoreDataImpl", "[defaultConfigManager] [offlineReloadOvo] end cost = ${prepareEnd - prepareStart} ")
    }

    /**
     * A narrower refresh: it fetches only skin data, then re-prepares only the buffing data built
     * from it.
     */
    override suspend fun fetchAndPrepareSkinEffect() {
        BeautyLog.logInfo("CoreDataImpl", "fetchAndPrepareSkinEffect")
        ovoConfigManager.fetchSkinData()
        this@CoreDataImpl.defaultConfigManager.prepareBuffingDatas()
    }

    companion object {
        /**
         * Most log calls use this tag, while some pass the literal strings "CoreDataImpl" or
         * "UserConfigManager" directly.
         */
        const val TAG = "CoreDataImpl"
    }
}
