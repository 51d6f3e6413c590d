/*
 * Holds a user's beauty configuration as three JSON objects plus a version number, loading them
 * from userConfigSource and writing them back. The expected order is fetchUserConfig, which clears
 * the ready flag and waits for the source. Next, parseServerUserConfig turns the source's current
 * item into JSON objects and raises the flag. Other code then reads or edits the objects through
 * the getters and calls saveUserConfig. Saving and exporting run under the instance lock; saves
 * are announced on a replaying flow, and reload requests on a separate one.
 */
package tv.athena.live.beauty.component.common.userconfig

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.bean.BaseResp
import tv.athena.live.beauty.core.bean.UserConfigWrapper
import tv.athena.live.beauty.core.bean.VisualEffect
import tv.athena.live.beauty.core.bean.YYData
import tv.athena.live.beauty.core.bean.YYDataFlat
import unnamed.BeautyLog
import unnamed.IntelligentShapeSession
import unnamed.StateFlowSource
import unnamed.StateProvider
import unnamed.UserConfigData

class UserConfigServiceImpl constructor(
    private val userConfigSource: StateProvider,
    private val uidProvider: StateFlowSource,
    private val beautyMode: BeautyMode,
    private val coroutineScope: CoroutineScope,
) : IntelligentShapeSession {

    private var yyDataJsonObject: JSONObject? = null

    private var yyDataFlatJsonObject: JSONObject? = null

    private var visualEffectsJsonObject: JSONObject? = null

    /**
     * Copied from the server item by parseServerUserConfig; when saving in MODE_NEW, 1 is kept and
     * any other value, including null, is written as 2.
     */
    private var lastBeautyVersion: Int? = null

    /**
     * No replay or buffer, so emit waits until current subscribers take the value, and a value
     * sent with no subscribers is lost.
     */
    private val configUpdateEvents: MutableSharedFlow<Boolean> = MutableSharedFlow()

    /**
     * Replay of one lets a late subscriber see the latest save time, and the extra buffer slot
     * lets tryEmit succeed without suspending.
     */
    private val saveEvents: MutableSharedFlow<Long> = MutableSharedFlow(replay = 1, extraBufferCapacity = 1)

    private val userConfigReady: MutableStateFlow<Boolean> = MutableStateFlow(false)
    override val isUserConfigReady: MutableStateFlow<Boolean>
        get() = userConfigReady

    fun setYyDataJsonObject(yyDataJsonObject: JSONObject?) {
        this.yyDataJsonObject = yyDataJsonObject
        BeautyLog.logInfo(TAG, "set yyDataJsonObject:$yyDataJsonObject")
    }

    fun setYyDataFlatJsonObject(yyDataFlatJsonObject: JSONObject?) {
        this.yyDataFlatJsonObject = yyDataFlatJsonObject
        BeautyLog.logInfo(TAG, "set yyDataFlatJsonObject:$yyDataFlatJsonObject")
    }

    fun setVisualEffectsJsonObject(visualEffectsJsonObject: JSONObject?) {
        this.visualEffectsJsonObject = visualEffectsJsonObject
        BeautyLog.logInfo(TAG, "set visualEffectsJsonObject:$visualEffectsJsonObject")
    }

    override fun setLastBeautyVersion(beautyVersion: Int?) {
        lastBeautyVersion = beautyVersion
        BeautyLog.logInfo(TAG, "set lastBeautyVersion:$beautyVersion")
    }

    override suspend fun fetchUserConfig(): String {
        BeautyLog.logInfo(TAG, "[fetchUserConfig] start")

        // Stays false until parseServerUserConfig finishes, so observers of isUserConfigReady wait
        // for the parsed data and not just the fetch.
        userConfigReady.value = false

        val result = userConfigSource.saveUserConfig() ?: ""

        BeautyLog.logInfo(TAG, "[fetchUserConfig] end, result:$result, isUserConfigReady = ${userConfigReady.value}")
        return result
    }

    override fun getYyDataJson(): JSONObject? = yyDataJsonObject

    /**
     * Resets everything parseServerUserConfig filled in, so the getters return null until the next
     * parse.
     */
    override fun clear() {
        BeautyLog.logInfo(TAG, "[clear]")
        setLastBeautyVersion(null)
        setYyDataJsonObject(null)
        setYyDataFlatJsonObject(null)
        setVisualEffectsJsonObject(null)
        userConfigReady.value = false
    }

    override fun getVisualEffectsJson(): JSONObject? = visualEffectsJsonObject

    override fun saveUserConfig(): Boolean {
        synchronized(this) {
            // When the source is not enabled nothing is sent, but a save time is still emitted and
            // false is returned.
            return if (userConfigSource.isEnabled()) {
                var userConfigData: UserConfigData
                if (beautyMode == BeautyMode.MODE_NEW) {
                    BeautyLog.logInfo(TAG, "saveUserConfig yyDataJsonObject = $yyDataJsonObject")
                    // The stored objects themselves are changed, so these fixed keys stay in them
                    // for later getters and exports.
                    yyDataJsonObject?.put("experiment", "811")
                    yyDataFlatJsonObject?.put("experiment", "811300")
                    BeautyLog.logInfo(TAG, "yyDataJsonObject $yyDataJsonObject")
                    // In MODE_NEW all three JSON objects are sent; a null object becomes an empty
                    // string.
                    userConfigData = UserConfigData(
                        if (lastBeautyVersion == 1) 1 else 2,
                        0,
                        yyDataJsonObject?.toString() ?: "",
                        yyDataFlatJsonObject?.toString() ?: "",
                        visualEffectsJsonObject?.toString() ?: ""
                    )
                } else {
                    // In other modes only the flat object is sent, with version 0 and empty
                    // strings for the other two.
                    userConfigData = UserConfigData(
                        0,
                        0,
                        "",
                        yyDataFlatJsonObject?.toString() ?: "",
                        ""
                    )
                }
                BeautyLog.logInfo(
                    TAG,
                    "[saveUserConfig] uid:${uidProvider.stateFlow.value?.uid}, userConfig:$userConfigData"
                )
                // Runs in the background, so true means the save was started, not that it
                // finished.
                coroutineScope.launch {
                    userConfigSource.saveUserConfigToServer(userConfigData)
                }
                saveEvents.tryEmit(System.currentTimeMillis())
                true
            } else {
                BeautyLog.logWarn(TAG, "[saveUserConfig] user config process is not done, ignore!")
                saveEvents.tryEmit(System.currentTimeMillis())
                false
            }
        }
    }

    @Synchronized
    override fun exportUserConfig(): String {
        // Builds a wrapper from the current fields and stamps it with the current time.
        val userConfigWrapper = UserConfigWrapper(
            baseResp = BaseResp(System.currentTimeMillis().toString()),
            yyData = YYData(yyDataJsonObject.toString()),
            yyDataFlat = YYDataFlat(yyDataFlatJsonObject.toString(), System.currentTimeMillis().toString()),
            version = lastBeautyVersion.toString(),
            visualEffect = VisualEffect(visualEffectsJsonObject.toString()),
            queryTs = System.currentTimeMillis().toString()
        )
        BeautyLog.logInfo(
            TAG,
            """exportUserConfig userConfigWrapper = :$userConfigWrapper, userConfigWrapperJson = ${userConfigWrapper.toJsonString()}"""
        )
        return userConfigWrapper.toJsonString()
    }

    override fun getYyDataFlatJson(): JSONObject? = yyDataFlatJsonObject

    override fun getLastBeautyVersion(): Int? = lastBeautyVersion

    /**
     * Each of the three strings goes through the same steps: a null, empty or unparseable string
     * leaves an empty JSONObject, so all three getters return non-null objects afterwards. Parse
     * errors are logged but not thrown.
     */
    override fun parseServerUserConfig() {
        val userConfig = userConfigSource.getCurUserConfig()
        BeautyLog.logInfo(TAG, "[parseServerUserConfig] uid:${uidProvider.stateFlow.value?.uid}, is from server:${userConfigSource.isActive()}, userConfig:$userConfig")

        // Taken as is, so a missing item or version leaves the version null.
        setLastBeautyVersion(userConfig?.lastBeautyVersion)

        var yyData: JSONObject? = null
        userConfig?.yyData?.let {
            if (it.isNotEmpty()) {
                try {
                    yyData = JSONObject(it)
                } catch (e: Exception) {
                    BeautyLog.logErrorWithThrowable(TAG, "[parseServerUserConfig] parse yyData json config error", e)
                }
            }
        }
        setYyDataJsonObject(yyData)

        if (yyDataJsonObject == null) {
            setYyDataJsonObject(JSONObject())
        }

        var yyDataFlat: JSONObject? = null
        userConfig?.yyDataFlat?.let {
            if (it.isNotEmpty()) {
                try {
                    yyDataFlat = JSONObject(it)
                } catch (e: Exception) {
                    BeautyLog.logErrorWithThrowable(TAG, "[parseServerUserConfig] parse yyDataFlat json config error", e)
                }
            }
        }
        setYyDataFlatJsonObject(yyDataFlat)

        if (yyDataFlatJsonObject == null) {
            setYyDataFlatJsonObject(JSONObject())
        }

        var visualEffects: JSONObject? = null
        userConfig?.visualEffects?.let {
            if (it.isNotEmpty()) {
                try {
                    visualEffects = JSONObject(it)
                } catch (e: Exception) {
                    BeautyLog.logErrorWithThrowable(TAG, "[parseServerUserConfig] parse visualEffects json config error", e)
                }
            }
        }
        setVisualEffectsJsonObject(visualEffects)
        if (visualEffectsJsonObject == null) {
            setVisualEffectsJsonObject(JSONObject())
        }
        // Raised only after all three objects are set, so a reader that sees true finds them
        // filled in.
        userConfigReady.value = true
    }

    override suspend fun callAllComponentUpdateUserConfig() {
        BeautyLog.logInfo(TAG, "[callAllComponentUpdateUserConfig]")
        // Components listening on getUserConfigUpdateFlow reload their settings when true arrives;
        // this call suspends until they have received it.
        configUpdateEvents.emit(true)
    }

    override fun getUserConfigUpdateFlow(): MutableSharedFlow<Boolean> = configUpdateEvents

    override fun getSaveUserConfigFlow(): MutableSharedFlow<Long> = saveEvents

    companion object {
        private const val TAG = "UserConfigServiceImpl"
    }
}
