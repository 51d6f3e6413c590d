/*
 * Loads the remote beauty configuration, keeps a copy of it on the device, and publishes each
 * setting as a StateFlow for consumers. innerFetchPublishConfig requests the config with a timeout
 * and falls back to the saved copy if that fails. Either path goes through handlePublessConfig,
 * which fills configMap. The init* methods then decode individual keys from that map into the
 * flows. The notUpdateConfig flag ties getBlackListFlow and getFaceWhiteFlow to
 * handlePublessConfig: after either getter runs, later payloads are ignored in online mode until
 * resetData clears the flag.
 */
package tv.athena.live.beauty.core.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONObject
import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.beauty.core.api.bean.BeautyOfflineMode
import tv.athena.live.beauty.core.api.bean.BeautyRankEffectConfig
import tv.athena.live.beauty.core.api.bean.CameraFocusConfig
import tv.athena.live.beauty.core.api.bean.EffectBlackList
import tv.athena.live.beauty.core.api.bean.EffectFaceWhiteConfig
import tv.athena.live.beauty.core.api.bean.GreenMattingConfig
import tv.athena.live.beauty.core.api.bean.PerfConfig
import unnamed.ApiResult
import unnamed.BeautyConfigRequest
import unnamed.BeautyLog
import unnamed.FocusBlackConfig
import unnamed.GsonUtils2
import unnamed.SharedPrefsUtils
import unnamed.StateSource
import unnamed.StatsReporter
import unnamed.StickerEffectConfig

class PublessConfigManager(
    scope: CoroutineScope,
    private val config: ILiveBeautyConfig,
    private val uidProvider: StateSource
) {
    companion object {
        private const val TAG = "PublessConfigManager"

        /**
         * Flattens the top-level JSON object into string pairs. optString turns nested objects
         * into their JSON text, so getConfigValue can parse them again later. Any malformed JSON
         * is caught and only logged, which leaves configMap unchanged.
         */
        fun handlePublessConfig(manager: PublessConfigManager, configValue: String) {
            try {
                val jo = JSONObject(configValue)
                val configMap = HashMap<String, String>()
                val keys: Iterator<String> = jo.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    val value = jo.optString(key, "")
                    configMap[key] = value
                }
                // The offline flag is updated before the guard below, so it always reflects the
                // newest payload. This holds even when the rest of that payload is ignored.
                manager.initOfflineMode(configMap["beauty_offline_mode"])
                val isOfflineMode = manager.isBeautyDataOfflineMode()
                BeautyLog.logInfo(TAG, "[handlePublessConfig] isBeautyDataOfflineMode:$isOfflineMode")
                // Example: with the offline flag false and getBlackListFlow already called, a new
                // payload changes only offlineModeFlow. If the flag is true, the payload is merged
                // anyway.
                if (!isOfflineMode && manager.notUpdateConfig) {
                    // 在线模式下，已调用过getBlackListFlow或getFaceWhiteFlow时，不再更新配置
                    BeautyLog.logInfo(TAG, "handlePublessConfig: ignore, should not update")
                    return
                }
                // putAll merges rather than replaces, so keys missing from a newer payload keep
                // their earlier values until resetData clears the map.
                manager.configMap.putAll(configMap)
                BeautyLog.logInfo(TAG, "handlePublessConfig: value=${manager.configMap}")
            } catch (e: Exception) {
                BeautyLog.logError(TAG, "handlePublessConfig: error=${e.message}")
            }
        }
    }

    private val scope = scope

    /**
     * Written by the getters and resetData and read inside handlePublessConfig, which
     * savePublessConfig runs on the IO dispatcher. It is volatile so those threads see each
     * other's writes.
     */
    @Volatile
    var notUpdateConfig = false


    private val publessUrl = config.hostName + "/android/live/beauty/publess"
    val offlineModeFlow = MutableStateFlow<Boolean?>(null)
    val perfConfigFlow = MutableStateFlow<PerfConfig?>(null)
    @JvmField
    val blackListFlow = MutableStateFlow<List<String>?>(null)
    private val faceWhiteFlow = MutableStateFlow<Boolean?>(null)
    /**
     * Starts with the same CameraFocusConfig(3, 6, 30) that initCameraFocusConfig and resetData
     * fall back to, so consumers never see null here by default.
     */
    val focusConfigFlow = MutableStateFlow<CameraFocusConfig?>(CameraFocusConfig(3, 6, 30))
    val stickerConfigFlow = MutableStateFlow<StickerEffectConfig?>(StickerEffectConfig())
    val rankEffectFlow = MutableStateFlow<BeautyRankEffectConfig?>(null)
    val focusBlackFlow = MutableStateFlow<FocusBlackConfig?>(null)
    private val configMap = HashMap<String, String>()
    val greenMattingFlow = MutableStateFlow<GreenMattingConfig?>(null)
    val blackListNotifyFlow = MutableStateFlow<List<String>?>(null)

    private val publessConfigPath by lazy {
        "beauty_publess_config"
    }

    private val publessLoader = BeautyConfigRequest(config, uidProvider)

    /**
     * Returns the default both when the key is missing and when GsonUtils2 cannot parse the stored
     * text. Callers therefore cannot tell a missing key from a bad value.
     */
    private fun getConfigValue(key: String, clazz: Class<*>, default: Any?): Any? {
        val configValue = configMap[key]
        if (configValue != null) {
            val tmpValue = GsonUtils2.parseObjectSafely(clazz, configValue)
                ?: return default
            return tmpValue
        }
        return default
    }

    /**
     * Only the flag is changed here. The flow's current value, which may still be null before
     * innerFetchPublishConfig runs, is returned as it is.
     */
    fun getBlackListFlow(): MutableStateFlow<List<String>?> {
        notUpdateConfig = true //只要调用过getBlackListFlow和getFaceWhiteFlow，就不再运行时更新config
        BeautyLog.logInfo(TAG, "getBlackListFlow: result=${blackListFlow.value}")
        return blackListFlow
    }

    fun getFaceWhiteFlow(): MutableStateFlow<Boolean?> {
        notUpdateConfig = true
        initFaceWhiteConfig()
        BeautyLog.logInfo(TAG, "getIsFaceWhiteConfig: ${faceWhiteFlow.value}, notUpdateConfig=$notUpdateConfig")
        return faceWhiteFlow
    }

    /**
     * The cache key includes the user id, so each user's black list is stored separately. It is
     * recomputed on every access, so it follows the current id.
     */
    private val screenTextCacheKey: String get() = "key_black_list_user_config_${uidProvider.getUserId()}"

    /**
     * @param offlineConfig 离线配置数据，为null或空字符串时视为非离线模式
     */
    fun initOfflineMode(offlineConfig: String?) {
        BeautyLog.logInfo(TAG, "[initOfflineMode] offlineConfig:$offlineConfig")
        val offlineModeFlow = this.offlineModeFlow
        // Null or empty input counts as online mode and emits false instead of leaving the flow at
        // its initial null.
        if (offlineConfig.isNullOrEmpty()) {
            offlineModeFlow.tryEmit(false)
            BeautyLog.logWarn(TAG, "[initOfflineMode] no offlineConfig, ignore!")
        } else {
            val mode = GsonUtils2.parseObjectSafely(BeautyOfflineMode::class.java, offlineConfig)
            BeautyLog.logInfo(TAG, "[initOfflineMode] $mode")
            // Only mode == 1 means offline. An unparsable value gives a null mode, which also
            // emits false.
            offlineModeFlow.tryEmit(mode?.mode == 1)
        }
    }

    suspend fun innerFetchPublishConfig() {
        // init perfConfig with local data
        if (perfConfigFlow.value == null) {
            preParsePerfConfig()
        }

        // fetch publess config
        val cost = System.currentTimeMillis()
        // withTimeoutOrNull yields null after 10 s. The null result is not ApiResult.Success, so a
        // timeout takes the same local-fallback path as a failed request.
        val fetchResult = withTimeoutOrNull(10 * 1000L) {
            publessLoader.fetchPublishConfigResult(publessUrl)
        }

        val costTime = System.currentTimeMillis() - cost
        StatsReporter.report(costTime, publessUrl, StatsReporter.getResultCode(fetchResult, null), null)
        if (fetchResult is ApiResult.Success) {
            savePublessConfig(fetchResult.value.toString())
        } else {
            // If request failed or timeout, use local data
            readLocalPublessConfig()
        }

        BeautyLog.logInfo(
            TAG,
            "innerFetchPublishConfig: uid=${uidProvider.getUserId()}, result=$fetchResult"
        )

        // When the server config has no black-list key, initBlackList uses the list saved for this
        // user on a previous run.
        val mBlackListSharePref = SharedPrefsUtils.getDefaultPreferences()
        val mBlackList = mBlackListSharePref.getString(screenTextCacheKey, "")
        BeautyLog.logInfo(TAG, "mBlackListSharePref: get=${mBlackList}, key=${screenTextCacheKey}")
        initBlackList(mBlackList)
        initFaceWhiteConfig()
        initCameraFocusConfig()
        initStickConfig()
        initFocusBlackConfig()
        initPerfConfig()
        initRankEffectConfig()
        initGreenMattingChromaConfig()

    }

    private fun preParsePerfConfig() {
        // Launched without waiting, so the later initPerfConfig may run before or after it.
        // Whichever reaches perfConfigFlow first while it is null sets the value.
        scope.launch {
            parsePerfConfig(SharedPrefsUtils.getDefaultPreferences().getString("beauty_perf_android", null))
        }
    }

    /**
     * The raw response is saved before it is parsed. If the next fetch fails,
     * readLocalPublessConfig replays this exact text.
     */
    private suspend fun savePublessConfig(config: String) = withContext(Dispatchers.IO) {
        SharedPrefsUtils.getDefaultPreferences().edit().putString(publessConfigPath, config).apply()
        handlePublessConfig(this@PublessConfigManager, config)
    }

    private suspend fun readLocalPublessConfig() = withContext(Dispatchers.IO) {
        val localConfig = SharedPrefsUtils.getDefaultPreferences().getString(publessConfigPath, null)
        if (!localConfig.isNullOrEmpty()) {
            handlePublessConfig(this@PublessConfigManager, localConfig)
        }
    }

    fun isBeautyDataOfflineMode(): Boolean {
        return offlineModeFlow.value == true
    }

    /**
     * 美颜SDK黑名单表功能，黑名单通过blackListFlow通知业务，并缓存到本地
     */
    private fun initBlackList(mBlackList: String?) {
        val notifyList = ArrayList<String>()
        val blackListConfig = configMap["beauty_config_android"]
        BeautyLog.logInfo(
            TAG,
            "initBlackList: serverConfig=$blackListConfig, cacheConfig=$mBlackList",
        )
        // Server data takes priority over the per-user cache. A server entry that fails to parse
        // yields an empty list and does not fall back to the cache.
        if (blackListConfig != null && blackListConfig.isNotEmpty()) {
            @Suppress("UNCHECKED_CAST")
            notifyList.addAll(
                (
                        GsonUtils2.parseObjectSafely(EffectBlackList::class.java, blackListConfig)
                            ?.effects ?: emptyList()
                        )
            )
        } else if (mBlackList != null && mBlackList.isNotEmpty()) {
            // The regex trims spaces around commas, so "a , b" becomes ["a", "b"].
            val blackListResult = mBlackList.split("""\s*,\s*""".toRegex(), 0).dropLastWhile { it.isEmpty() }
            notifyList.addAll(blackListResult)
        } else {
            BeautyLog.logError(TAG, "initBlackList: ignore, no server、cache data")
        }

        // The list is always written back, even when empty. Example: ["a", "b"] is saved as
        // "a,b,", and an empty list overwrites the cache with "".
        run {
            val result = StringBuilder()
            for (value in notifyList) {
                result.append("$value,")
            }
            BeautyLog.logInfo(TAG, "mBlackListSharePref: save=${result}, key=${screenTextCacheKey}")
            SharedPrefsUtils.getDefaultPreferences().edit().apply {
                putString(screenTextCacheKey, result.toString())
                apply()
                BeautyLog.logInfo(TAG, "initBlackList: notify=$notifyList, save cache=$result")
            }
        }
        blackListFlow.tryEmit(notifyList)
        blackListNotifyFlow.tryEmit(notifyList)
    }

    private fun initFaceWhiteConfig() {
        // Once set, the face-white value is fixed until resetData clears it to null. Later fetches
        // cannot change it.
        if (faceWhiteFlow.value != null) {
            // 已存在人脸美白配置，不再修改
            return
        }
        // A missing or unparsable entry, or any isWhite() other than 1, gives false rather than
        // null. That lets the guard above treat the value as settled.
        val value = getConfigValue(
            "beauty_flat_config",
            EffectFaceWhiteConfig::class.java,
            null
        ) as EffectFaceWhiteConfig?
        val isWhite = value?.isWhite == 1
        faceWhiteFlow.tryEmit(isWhite)
        BeautyLog.logInfo(TAG, "initFaceWhiteConfig: result=$isWhite")
    }

    /**
     * 美颜SDK摄像头自动对焦配置
     */
    private fun initCameraFocusConfig() {
        // getConfigValue already falls back to the default, so the null check below is a second
        // guard with the same value.
        val focusConfig = getConfigValue(
            "focusTipsTime",
            CameraFocusConfig::class.java,
            CameraFocusConfig(3, 6, 30)
        ) as CameraFocusConfig?
        focusConfigFlow.tryEmit(focusConfig ?: CameraFocusConfig(3, 6, 30))
        BeautyLog.logInfo(TAG, "initCameraFocusConfig: value=$focusConfig")
    }

    /**
     * 美颜SDK贴纸配置
     */
    private fun initStickConfig() {
        // The default StickerEffectConfig() means this branch always emits in practice, replacing
        // any earlier sticker config.
        val stickerEffectConfig = getConfigValue(
            "stickerEffectConfig",
            StickerEffectConfig::class.java,
            StickerEffectConfig()
        ) as StickerEffectConfig?
        if (stickerEffectConfig != null) {
            stickerConfigFlow.tryEmit(stickerEffectConfig)
            BeautyLog.logInfo(TAG, "initStickConfig: value=$stickerEffectConfig")
        }
    }

    private fun initFocusBlackConfig() {
        val focusBlackConfig = getConfigValue(
            "focusBlackConfig_android",
            FocusBlackConfig::class.java,
            null
        ) as FocusBlackConfig?
        if (focusBlackConfig != null) {
            BeautyLog.logInfo(TAG, "initFocusBlackConfig: $focusBlackConfig")
            focusBlackFlow.tryEmit(focusBlackConfig)
        } else {
            BeautyLog.logWarn(TAG, "initFocusBlackConfig: not find config")
        }
    }

    private fun initPerfConfig() {
        val newPerfConfig = configMap["perf_android"]
        BeautyLog.logInfo(TAG, "initPerfConfig: newPerfConfig=$newPerfConfig")
        // The newest raw value is always stored, null included, so preParsePerfConfig reads it on
        // the next run. It is parsed now only if nothing has filled perfConfigFlow yet.
        SharedPrefsUtils.getDefaultPreferences().edit().putString(
            "beauty_perf_android",
            newPerfConfig
        ).apply()
        if (perfConfigFlow.value == null) {
            parsePerfConfig(newPerfConfig)
        }
    }

    private fun initRankEffectConfig() {
        val rankEffectConfig = getConfigValue(
            "beauty_rankEffect_trialPeriod",
            BeautyRankEffectConfig::class.java,
            null
        ) as BeautyRankEffectConfig?
        if (rankEffectConfig != null) {
            rankEffectFlow.tryEmit(rankEffectConfig)
            BeautyLog.logInfo(TAG, "initRankEffectConfig: value=$rankEffectConfig")
        } else {
            BeautyLog.logInfo(TAG, "initRankEffectConfig: value is null")
            // Unlike the other configs, a missing entry clears any earlier rank-effect value.
            rankEffectFlow.tryEmit(null)
        }
    }

    private fun initGreenMattingChromaConfig() {
        val greenMattingConfig = getConfigValue(
            "chroma_config",
            GreenMattingConfig::class.java,
            null
        ) as GreenMattingConfig?
        if (greenMattingConfig != null) {
            BeautyLog.logInfo(TAG, "initGreenMattingChromaConfig: $greenMattingConfig")
            greenMattingFlow.tryEmit(greenMattingConfig)
        } else {
            BeautyLog.logWarn(TAG, "initGreenMattingChromaConfig: not find config")
        }
    }

    fun parsePerfConfig(value: String?) {
        BeautyLog.logInfo(TAG, "parsePerfConfig: $value")
        if (value != null) {
            // An unparsable value emits null, leaving the flow open for a later parse. A null
            // input emits nothing.
            val perfConfig = GsonUtils2.parseObjectSafely(PerfConfig::class.java, value)
            perfConfigFlow.tryEmit(perfConfig)
        }
    }

    /**
     * 重置数据
     */
    fun resetData() {
        // Only the black-list, face-white and focus flows and configMap are reset. Perf, sticker,
        // rank, focus-black and matting flows keep their values. Clearing notUpdateConfig lets
        // handlePublessConfig merge new payloads again.
        BeautyLog.logInfo(TAG, "resetData")
        blackListFlow.tryEmit(null)
        faceWhiteFlow.tryEmit(null)
        focusConfigFlow.tryEmit(CameraFocusConfig(3, 6, 30))
        configMap.clear()
        notUpdateConfig = false
        blackListNotifyFlow.tryEmit(null)
        BeautyLog.logInfo(TAG, "resetData: finish")
    }

    sealed class StateBase {
        object Pending : StateBase()
        object Ready : StateBase()
    }
}
