/*
 * Saves the current beauty settings into the JSON objects returned by getSimpleBeautyConfig and
 * getFaceLiftConfig. The keys it uses depend on whether the new beauty switch is on. Parsing of
 * the stored config is moved onto the IO dispatcher.
 */
package tv.athena.live.beauty.component.beauty.userconfig

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import tv.athena.live.beauty.component.beauty.BeautyComponentViewModel
import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.LogUtil

class YYUserConfigHandler(
    override val beautyEnv: BeautyManager,
    override val scope: CoroutineScope,
    override val beautyComponent: BeautyComponentViewModel,
) : BaseUserConfigHandler() {
    
    override val tag: String
        get() = "YYUserConfigHandler"
    
    override fun updateComponentUserConfig(forceBeautySwitch: Boolean?) {
        BeautyLog.logInfo(
            tag,
            "[updateComponentUserConfig] forceBeautySwitch:${forceBeautySwitch}"
        )
        // A non-null forceBeautySwitch overrides the flow, so a caller can save under a chosen
        // layout whatever the switch currently shows.
        val beautySwitch = forceBeautySwitch ?: beautyComponent.getSwitchNewBeautyStateFlow().value
        LogUtil.logBoolean("[updateSaveEffectConfig] beautySwitch:", tag, beautySwitch)
        try {
            // With the switch on, skin and filter go into the simple config, while intelligent,
            // face and body data go into the face-lift config under kFaceLift and
            // kBodyFlatConfigKey keys; with it off, everything goes into the simple config and
            // intelligent data is not saved.
            if (beautySwitch) {
                val beautyJsonObject = JSONObject()
                saveBeautyConfig(beautyJsonObject)
                saveFilterConfig(beautyJsonObject)
                // A null config object makes this put a no-op, and the section's data is dropped.
                getSimpleBeautyConfig()?.run {
                    put("kSkinBeautyConfigKey", beautyJsonObject)
                }

                // getFaceLiftConfig is called again for each section, so every put goes to
                // whatever object it returns at that moment.
                saveIntelligentConfig(getFaceLiftConfig())
                val simpleAdvanceJsonObject = JSONObject()
                saveFaceSimpleConfig(simpleAdvanceJsonObject, beautySwitch)
                getFaceLiftConfig()?.run {
                    put("kFaceLiftSimpleConfigKey", simpleAdvanceJsonObject)
                }
                val preciseAdvanceJsonObject = JSONObject()
                saveFaceTopicConfig(preciseAdvanceJsonObject)
                getFaceLiftConfig()?.run {
                    put("kFaceLiftPreciseConfigKey", preciseAdvanceJsonObject)
                }
                saveBodyConfig("kBodyFlatConfigKey", getFaceLiftConfig())
            } else {
                val beautyJsonObject = JSONObject()
                saveBeautyConfig(beautyJsonObject)
                saveFilterConfig(beautyJsonObject)
                getSimpleBeautyConfig()?.apply {
                    put("kSkinBeautyConfigKey", beautyJsonObject)
                }
                val simpleAdvanceJsonObject = JSONObject()
                saveFaceSimpleConfig(simpleAdvanceJsonObject, beautySwitch)
                getSimpleBeautyConfig()?.apply {
                    put("kSimpleBeautyConfigKey", simpleAdvanceJsonObject)
                }
                val preciseAdvanceJsonObject = JSONObject()
                saveFaceTopicConfig(preciseAdvanceJsonObject)
                getSimpleBeautyConfig()?.apply {
                    put("kPreciseBeautyConfigKey", preciseAdvanceJsonObject)
                }
                saveBodyConfig("kBodyConfigKey", getSimpleBeautyConfig())
            }
        } catch (e: Exception) {
            // Any exception, such as a JSONException from invalid intelligent data, is logged and
            // skips the remaining sections, while sections already put stay in their objects.
            BeautyLog.logErrorWithThrowable(tag, "updateSaveEffectConfig error", e)
        }
    }

    override suspend fun parseUserConfig() {
        // parseUserConfig suspends until parseUserConfigOnIo finishes on the IO dispatcher, so the
        // caller's thread is not blocked.
        withContext(Dispatchers.IO) {
            parseUserConfigOnIo()
        }
    }

    /**
     * Same steps as the game handler, on the simple-beauty config: with no saved data the default
     * opacity and face are applied; otherwise the intelligent info from the face-lift config, the
     * skin and filter section, and then the face and body panels are restored.
     */
    private suspend fun parseUserConfigOnIo() {
        beautyComponent.intelligentEffectState.value?.requestGuideHandle()
        val simpleConfig = getSimpleBeautyConfig()
        if (simpleConfig == null || !simpleConfig.keys().hasNext()) {
            BeautyLog.logInfo(tag, "[parseUserConfig] no simple config, setDefaultUsingOpacity")
            setDefaultUsingOpacity()
            ensureSetFace()
            return
        }
        getFaceLiftConfig()?.let { applyIntelligentInfo(it) }
        val skinConfig = simpleConfig.optJSONObject("kSkinBeautyConfigKey")
        if (skinConfig == null) {
            setDefaultUsingOpacity()
        } else {
            parseBeautyConfig(skinConfig)
            parseFilterConfig(skinConfig)
        }
        restoreUserConfig()
    }

}
