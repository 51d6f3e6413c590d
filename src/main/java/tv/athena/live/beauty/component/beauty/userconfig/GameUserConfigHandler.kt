/*
 * Restores and saves the game-scene beauty settings, kept as one flat JSON object taken from the
 * host store's kvFlatData(). parseUserConfig reads that object section by section and hands the
 * values to the kind, style, face and body view models through their prepare calls. It then parses
 * body tips and ensures a face is set. updateComponentUserConfig goes the other way: the write
 * helpers copy current view-model values into fresh JSONObjects, which are put back under the same
 * section keys that parsing reads. The stored codes and keys must stay matched between the write
 * helpers and the parse methods.
 */
package tv.athena.live.beauty.component.beauty.userconfig

import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject
import tv.athena.live.beauty.component.beauty.BeautyComponentViewModel
import unnamed.BeautyEffect
import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.EffectParam
import kotlin.math.min

/**
 * Bound to one BeautyManager host, which it exposes as beautyEnv; it has no per-id effect lookup
 * and no separate restore step.
 */
class GameUserConfigHandler(
    private val host: BeautyManager,
    override val scope: CoroutineScope,
    override val beautyComponent: BeautyComponentViewModel
) : AbsUserConfigHandler() {
    /**
     * Always returns null, so callers of the base lookup get nothing from this handler.
     */
    override fun findEffectById(effectId: Int): Any? {
        return null
    }

    override suspend fun parseUserConfig() {
        //智能引导处理
        BeautyLog.logInfo("AbsUserConfigHandler", "intelligentGuideHandle")
        // Guide handling runs first, before the store is read, so it happens even when no saved
        // data exists.
        beautyComponent.intelligentEffectState.value?.requestGuideHandle()
        val store = beautyEnv.store
        val kvFlatStr = store.userConfigHolder().getYyDataFlatJson()
        // A null JSON or one without keys counts as no saved data: defaults are applied and every
        // later restore step, tips included, is skipped.
        if (kvFlatStr == null || !kvFlatStr.keys().hasNext()) {
            BeautyLog.logInfo(TAG, "[parseUserConfig] no data flat, setDefaultUsingOpacity")
            setDefaultUsingOpacity()
            ensureSetFace()
            return
        } else {
            BeautyLog.logInfo(TAG, "[parseUserConfig] has data flat:$kvFlatStr")
        }
        // Errors from intelligent info or skin/filter parsing are caught here so that the face and
        // body restore below still runs; the fallback is default opacity.
        try {
            applyIntelligentInfo(kvFlatStr)

            // A missing skin section also skips filter and makeup restore, because both are read
            // from this same object.
            val config = kvFlatStr.optJSONObject("kSkinBeautyConfigKey")
            if (config == null) {
                setDefaultUsingOpacity()
            } else {

                /**
                 * 美颜用户配置
                 */
                parseBeautyConfig(config)
                /**
                 * 美妆滤镜配置
                 */
                parseFilterConfig(config)
            }

        } catch (e: Exception) {
            BeautyLog.logErrorWithThrowable(
                TAG, "[parseUserConfig] kSkinBeautyConfigKey parse error:", e
            )
            setDefaultUsingOpacity()
        }

        // These sections are read outside the try; a null simple config makes parseFaceConfig
        // return early, which skips body restore too.
        val simpleConfig = kvFlatStr.optJSONObject("kFaceLiftSimpleConfigKey")
        val preciseConfig = kvFlatStr.optJSONObject("kFaceLiftPreciseConfigKey")
        val bodyFlatConfig = kvFlatStr.optJSONObject("kBodyFlatConfigKey")
        parseFaceConfig(
            simpleConfig, preciseConfig, bodyFlatConfig
        )
        // True only when the stored last id is the string "beauty_userdefined", the marker
        // writeFaceLiftSimpleConfig writes for an invalid current face effect.
        val needConvert =
            kvFlatStr.optJSONObject("kFaceLiftSimpleConfigKey")
                ?.optString("kLiveNewBeautySimplifiedLastIDKey") == "beauty_userdefined"
        store.getEffectTipsController().parseBodySlimValueOfTips(
            null, null, kvFlatStr.optJSONObject("kBodyFlatConfigKey"), needConvert
        )

        //检查是否设试镜头了，没有就设置
        ensureSetFace()
    }

    /**
     * Intentionally empty for this handler.
     */
    override suspend fun restoreUserConfig() {
    }

    override fun updateComponentUserConfig(forceBeautySwitch: Boolean?) {
        BeautyLog.logInfo(
            TAG, "[updateComponentUserConfig] forceBeautySwitch:$forceBeautySwitch"
        )
        try {

            val kvFlatData = beautyEnv.store.userConfigHolder()
            // kvFlatStr may be null; every put below uses ?. so the sections are then dropped,
            // while the write helpers still run.
            val kvFlatStr = kvFlatData.getYyDataFlatJson()

            // Skin and filter values share one object, matching parseUserConfig, which reads both
            // from kSkinBeautyConfigKey.
            val skinConfig = JSONObject()
            /**
             * 美颜
             */
            writeSkinBeautyConfig(skinConfig)
            /**
             * 滤镜
             */
            writeFilterConfig(skinConfig)
            kvFlatStr?.put("kSkinBeautyConfigKey", skinConfig)

            /**
             * 美型
             * 简单配置存储
             */
            val simpleConfig = JSONObject()
            // Leaves the object empty when there is no current face effect or its ovoId is not
            // positive; the empty object is still stored.
            writeFaceLiftSimpleConfig(simpleConfig)
            kvFlatStr?.put("kFaceLiftSimpleConfigKey", simpleConfig)


            // selfFaceEffect
            val preciseConfig = JSONObject()
            writeFaceLiftPreciseConfig(preciseConfig)
            kvFlatStr?.put("kFaceLiftPreciseConfigKey", preciseConfig)


            /**
             * 美体
             */
            saveBodyConfig("kBodyFlatConfigKey",kvFlatStr)

            /**
             * 智能推荐
             */
            saveIntelligentConfig(kvFlatStr)
        } catch (e: Exception) {
            // An exception stops the remaining sections, but sections already put stay in the
            // JSON.
            BeautyLog.logErrorWithThrowable(TAG, "updateComponentUserConfig error", e)
        }
    }



    override val beautyEnv: BeautyManager get() = host
    override val tag: String get() = TAG


    /**
     * Writes nothing when kindViewModel is null. Opacity, Sharpen and alpha go through
     * normalizeValue, while ComplexionBalance and BrightnessBalance are stored unscaled.
     */
    fun writeSkinBeautyConfig(config: JSONObject) {
        kindViewModel?.let {
            config.put(
                "kUserDefaultColorScaleValue",
                it.getEffectValue("ComplexionBalance").toDouble()
            )
            config.put(
                "kUserDefaultBuffingValue",
                normalizeValue(it.getEffectValue("Opacity")).toDouble()
            )
            config.put(
                "kUserDefaultOpticalEnhanceValue",
                it.getEffectValue("BrightnessBalance").toDouble()
            )
            config.put(
                "kUserDefaultSharpIntensityValue",
                normalizeValue(it.getEffectValue("Sharpen")).toDouble()
            )
            config.put(
                "kUserDefaultAlphaValue",
                normalizeValue(it.getEffectValue("alpha")).toDouble()
            )
            // Polish type is 1 when the using-opacity flow equals "Opacity", otherwise 2.
            config.put(
                "kUserDefaultPolishType", if (it.usingOpacityTypeStateFlow.value == "Opacity") {
                    KEY_USER_DEFAULT_POLISH_TYPE_ALL
                } else {
                    KEY_USER_DEFAULT_POLISH_TYPE_REDUCE_SHARP
                })
        }

    }

    fun writeFaceLiftSimpleConfig(simpleConfig: JSONObject) {
        faceViewModel?.curFaceEffect?.value?.let {
            // A non-positive ovoId writes nothing, matching parseFaceConfig, which returns for a
            // preinstall id of 0 or less.
            if (it.ovoId > 0) {
                simpleConfig.put("kLiveNewBeautySimplifiedLastPreinstallIDKey", it.ovoId)
                // curMixedValue goes under the NewVersionPreinstallID key; parseFaceConfig reads
                // it back as the preset's float value.
                simpleConfig.put("kLiveNewBeautySimplifiedNewVersionPreinstallIDKey", it.curMixedValue)
                // Invalid effects store the "beauty_userdefined" string as last id; valid ones
                // store the numeric ovoId.
                if (it.isInvalid()) {
                    simpleConfig.put(
                        "kLiveNewBeautySimplifiedLastIDKey",
                        "beauty_userdefined"
                    )
                } else {
                    simpleConfig.put("kLiveNewBeautySimplifiedLastIDKey", it.ovoId)
                }
            }
        }
    }

    fun writeFaceLiftPreciseConfig(preciseConfig: JSONObject) {
        faceViewModel?.selfFaceEffect?.value?.let {
            val useParams = it.paramsFlow
            // Each param's curValue is stored under its own key; parseFaceConfig restores every
            // key that passes canRestoreByTopic.
            for ((key, value) in useParams.value){
                preciseConfig.put(key, value.curValue)
            }
            BeautyLog.logInfo(
                TAG, "[saveFaceTopicConfig] selfFaceEffect.name:${it.effectName}useParams:${useParams}"
            )
        }
        beautyComponent.editItemState.value?.let {
            it.editParamInput?.value?.let { item ->
                if (!item.isMixedConfig()) {
                    preciseConfig.put(
                        "kLiveNewBeautyPreciseLastIndexKey", item.paramName
                    )
                }
            }
        }
    }

    /**
     * Both blocks can write the filter ID and intensity keys. A FilterUpEffect runs second and
     * overwrites the common effect's values. A MakeUpEffectList writes only the separate makeup
     * keys and keeps the first block's filter keys.
     */
    fun writeFilterConfig(config: JSONObject) {
        styleViewModel?.let {
            it.commonEffectState?.value?.let { ce ->
                config.put("kUserDefaultFilterID", ce.effectId)
                config.put(
                    "kUserDefaultFilterIntensityValue",
                    ce.displayValue.value
                )
                // A plain filter stores makeup value 0 and filter type 0.
                config.put("kUserDefaultFilterMakeUpValue", 0F)
                config.put("kUserDefaultFilterType", KEY_USER_DEFAULT_FILTER_TYPE_ONLY_FILTER)
            }
        }
        styleViewModel?.let {
            it.styleEffectState?.value?.let { el ->
                when (el) {
                    is BeautyEffect.ExtendedEffect.FilterUpEffect -> {
                        config.put("kUserDefaultFilterID", el.effectId)
                        config.put(
                            "kUserDefaultFilterIntensityValue",
                            el.displayValue.value
                        )
                        config.put(
                            "kUserDefaultFilterMakeUpValue",
                            el.defaultValueFlow.value
                        )
                        config.put(
                            "kUserDefaultFilterType", KEY_USER_DEFAULT_FILTER_TYPE_HAS_FILTER_MAKE_UP
                        )
                    }
                    is BeautyEffect.ExtendedEffect.MakeUpEffectList -> {
                        config.put(
                            "kUserDefaultSimplifiedMakeUpID", el.effectId
                        )
                        config.put(
                            "kUserDefaultSimplifiedMakeUpValue",
                            el.displayValue.value
                        )
                    }
                }
            }
        }
    }

    /**
     * Clamps to 0..1. Values above 1 are taken as percentages: 80 gives 0.8 and 150 gives 1.
     * Negatives give 0, and 0.5 or exactly 1.0 pass unchanged.
     */
    private fun normalizeValue(value: Float): Float {
        return when {
            value < 0 -> 0F
            value > 1.0 -> min(value / 100F, 1F)
            else -> value
        }
    }

    suspend fun parseFaceConfig(
        config: JSONObject?, preciseConfig: JSONObject?, bodyFlatConfig: JSONObject?
    ) {
        // Without a face view model or simple config, nothing is restored, body included.
        val faceVM = faceViewModel ?: return
        if (config == null) {
            return
        }
        val isUserDefined: Boolean = (config.optString("kLiveNewBeautySimplifiedLastIDKey") == "beauty_userdefined")
        //最近一次使用 preinstall 组合id
        val simplifiedLastPreinstallID: String = config.optString("kLiveNewBeautySimplifiedLastPreinstallIDKey")
        val preInstallId = simplifiedLastPreinstallID.toSafeInt()
        //新版强度
        val newVersionValue = config.optDouble("kLiveNewBeautySimplifiedNewVersionPreinstallIDKey").toSafeFloat()
        // A missing or non-positive preset id ends here, so precise params and body config are not
        // restored.
        if (preInstallId <= 0) {
            return
        }
        if (!canRestoreById(preInstallId)) {
            return
        }
        //最近一次使用多个美型参数<单一美型参数key,单一美型参数value>
        val newParams = mutableMapOf<String,EffectParam>()
        preciseConfig?.let {
            for (key in it.keys()){
                // This key is a marker, not a param. A non-empty index that fails
                // canRestoreByTopic skips updateLastServerChooseParam, but an empty index is still
                // passed on.
                if (key == "kLiveNewBeautyPreciseLastIndexKey"){
                    //上次使用的单一参数
                    val lastIndex = it.optString(key)
                    if (lastIndex.isNotEmpty() && !canRestoreByTopic(lastIndex)){
                        continue
                    }
                    beautyComponent.updateLastServerChooseParam(lastIndex)
                }else if (canRestoreByTopic(key)){
                    val value = it.optDouble(key).toSafeFloat()
                    val convertKey = key
                    // The param is rebuilt with its stored key as its name and "faceList" as its
                    // third argument.
                    newParams[convertKey] = EffectParam(value,convertKey,"faceList")
                }
            }
        }
        faceVM.prepareEffect(preInstallId, isUserDefined, newVersionValue, newParams)

        // The body config is prepared with the same isUserDefined flag as the face preset; every
        // matching body param is kept (the filter only logs and accepts).
        bodyViewModel?.prepareEffect(bodyFlatConfig,isUserDefined) { paramName ->
            BeautyLog.logInfo(tag, "[parseFaceConfig] prepare body effect param:$paramName")
            true
        }
        return
    }

    private suspend fun parseFilterConfig(config: JSONObject) {
        val styleVM = styleViewModel ?: return
        // optInt gives 0 for a missing key, so the id > 0 check skips filter restore when nothing
        // was saved.
        val id: Int = config.optInt("kUserDefaultFilterID")
        val intensity: Float =
            config.optDouble("kUserDefaultFilterIntensityValue").toSafeFloat()
        val makeUpValue: Float =
            config.optDouble("kUserDefaultFilterMakeUpValue").toSafeFloat()
        val filterType: Int = config.optInt(
            "kUserDefaultFilterType"
        )
        //美妆
        if (id > 0 && canRestoreStyleOrFilter(id, filterType == KEY_USER_DEFAULT_FILTER_TYPE_HAS_FILTER_MAKE_UP)) {
            styleVM.prepareFilterEffect(
                id, intensity, makeUpValue, filterType == KEY_USER_DEFAULT_FILTER_TYPE_HAS_FILTER_MAKE_UP
            )
        }

        // Makeup is read and restored on its own, even when the filter branch above was skipped.
        val makeUpId: Int = config.optInt("kUserDefaultSimplifiedMakeUpID")
        // Holds the value read from kUserDefaultSimplifiedMakeUpValue, passed as the second
        // argument to prepareMakeUpEffect.
        val makeUpID = config.optDouble("kUserDefaultSimplifiedMakeUpValue").toSafeFloat()

        if (makeUpId <= 0) {
            return
        }

        //美妆
        if (canRestoreStyleById(makeUpId)) {
            styleVM.prepareMakeUpEffect(makeUpId, makeUpID)

        }
    }

    /**
     * The polish codes 1/2 and filter codes 0/1 are written into the stored JSON and compared
     * again on parse, so changing them breaks reading data that is already saved.
     */
    companion object {
        private const val TAG = "GameUserConfigHandler"
        private const val KEY_USER_DEFAULT_POLISH_TYPE_ALL = 1
        private const val KEY_USER_DEFAULT_POLISH_TYPE_REDUCE_SHARP = 2
        private const val KEY_USER_DEFAULT_FILTER_TYPE_ONLY_FILTER = 0
        private const val KEY_USER_DEFAULT_FILTER_TYPE_HAS_FILTER_MAKE_UP = 1
    }

}
