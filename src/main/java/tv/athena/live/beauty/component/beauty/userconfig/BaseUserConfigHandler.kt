/*
 * Restores the user's saved beauty settings from JSON into the face, body and style view models,
 * and writes the current settings back into a caller-supplied JSONObject. The new-beauty switch
 * picks which stored config is used: the face-lift JSON with its kFaceLift… sub-objects, or the
 * simple-beauty JSON with its kSimpleBeauty… sub-objects. On restore, restoreUserConfig resets
 * body data, picks the simple, precise and body sub-objects and hands them to parseFaceConfig,
 * which resolves an effect id and prepares effects or falls back to the default face effect. The
 * save methods read view-model state and use toSavePercentValue to turn slider values into
 * fractions of their range. The switch should be in the same state when saving and restoring,
 * since it also picks the key names.
 */
package tv.athena.live.beauty.component.beauty.userconfig

import java.math.BigDecimal
import java.math.MathContext
import kotlinx.coroutines.delay
import org.json.JSONObject
import tv.athena.live.beauty.component.beauty.edit.EditEffectItemRepository
import unnamed.BeautyEffect
import unnamed.BeautyEffectParam
import unnamed.BeautyLog
import unnamed.EffectParam
import unnamed.FaceEffect
import unnamed.LogUtil

/**
 * Subclasses supply the view models, the tag, the beauty component and environment, and the
 * canRestore… checks that decide which stored ids and params are still usable.
 */
abstract class BaseUserConfigHandler : AbsUserConfigHandler() {

    /**
     * 根据面板ID从当前简易配置中查找保存的值
     */
    final override fun findEffectById(effectId: Int): Any? {
        // The switch picks which stored object is searched; the result is null when that config,
        // its simple sub-object or a matching id key is missing.
        if (isNewBeautySwitchOpen()) {
            val faceLiftConfig = getFaceLiftConfig()
            val faceLiftSimpleConfig = faceLiftConfig?.optJSONObject("kFaceLiftSimpleConfigKey")
            if (faceLiftSimpleConfig != null) {
                return findFaceValueById(effectId, faceLiftSimpleConfig)
            }
        } else {
            val simpleBeautyConfig = getSimpleBeautyConfig()
            val beautySimpleConfig = simpleBeautyConfig?.optJSONObject("kSimpleBeautyConfigKey")
            if (beautySimpleConfig != null) {
                return findFaceValueById(effectId, beautySimpleConfig)
            }
        }
        return null
    }

    override suspend fun restoreUserConfig() {
        BeautyLog.logInfo(
            tag,
            "[switchParseFaceUserConfig] isNewBeautySwitchOpen:${isNewBeautySwitchOpen()}"
        )
        // An invalid current face effect is reported to the body view model as a failed apply
        // before any stored data is parsed.
        faceViewModel?.run {
            (curFaceEffect.value as FaceEffect?)?.run {
                if (isInvalid()) {
                    bodyViewModel?.reportEffectApply(false)
                }
            }
        }
        // Body data is reset before either branch runs, so every restore starts from reset body
        // state, even if the body object is missing.
        bodyViewModel?.resetData()
        // The body sub-object key differs between branches: kBodyConfigKey in the simple-beauty
        // JSON, kBodyFlatConfigKey in the face-lift JSON.
        if (!isNewBeautySwitchOpen()) {
            val simpleBeautyConfig = getSimpleBeautyConfig()?.optJSONObject("kSimpleBeautyConfigKey")
            val topicBeautyConfig = getSimpleBeautyConfig()?.optJSONObject("kPreciseBeautyConfigKey")
            val bodyFlatConfig = getSimpleBeautyConfig()?.optJSONObject("kBodyConfigKey")
            parseFaceConfig(simpleBeautyConfig, topicBeautyConfig, bodyFlatConfig)
        } else {
            val simpleBeautyConfig = getFaceLiftConfig()?.optJSONObject("kFaceLiftSimpleConfigKey")
            val topicBeautyConfig = getFaceLiftConfig()?.optJSONObject("kFaceLiftPreciseConfigKey")
            val bodyFlatConfig = getFaceLiftConfig()?.optJSONObject("kBodyFlatConfigKey")
            parseFaceConfig(simpleBeautyConfig, topicBeautyConfig, bodyFlatConfig)
        }
        // This is the fallback for when parsing ended without a current face effect, so the panel
        // never stays empty after a restore.
        val curFaceEffect = faceViewModel?.curFaceEffect?.value as FaceEffect?
        if (curFaceEffect != null) {
            return
        }
        BeautyLog.logInfo(tag, "[switchParseFaceUserConfig] no face, resetDefaultFaceEffect")
        faceViewModel?.resetDefaultFaceEffect()
    }

    /**
     *  解析下用户配置的面板参数
     */
    suspend fun parseFaceConfig(
        simpleBeauty: JSONObject?,
        topicBeauty: JSONObject?,
        bodyFlat: JSONObject?
    ) {
        BeautyLog.logInfo(
            tag,
            "[parseFaceConfig] simpleObject:$simpleBeauty, topicObject:$topicBeauty, bodyObject:$bodyFlat"
        )

        // Without a face view model the method returns before the default-effect fallback, and
        // nothing is prepared.
        val faceEffectRepo = faceViewModel ?: return
        // 解析用户配置的面板
        if (simpleBeauty == null) {
            BeautyLog.logInfo(tag, "[parseFaceConfig] no simple config, resetDefaultFaceEffect")
            faceViewModel?.resetDefaultFaceEffect()
            return
        }
        val lastPreInstallID =
            simpleBeauty.optString("kLiveNewBeautySimplifiedLastPreinstallIDKey")
        // A user-defined panel is recognised by the placeholder strings that saveFaceSimpleConfig
        // writes for an invalid effect. Its real id is under the NewVersionPreinstallID key. For
        // example, {LastIDKey:"beauty_userdefined", NewVersionPreinstallID:"12"} makes isUseSelf
        // true and reads "12".
        val isUseSelf = isUserDefinedFace(simpleBeauty)
        val lastEffectId = if (isUseSelf) {
            //自定义的要取自定义面板的id
            val id = simpleBeauty.optString("kLiveNewBeautySimplifiedNewVersionPreinstallIDKey")
            val value = toSafeInt(id)
            value
        } else {
            toSafeInt(lastPreInstallID)
        }

        BeautyLog.logInfo(
            tag,
            "[parseFaceConfig] isUseSelf:$isUseSelf, lastEffect:$lastPreInstallID, lastEffectId:$lastEffectId"
        )
        // Ids that are not positive, or that canRestoreById rejects, take the default-effect
        // branch. No precise params or body config are applied then.
        if (lastEffectId > 0 && canRestoreById(lastEffectId)) {
            //能恢复效果就直接使用
            val useParams = LinkedHashMap<String, EffectParam>()
            var lastServerChooseParam: String? = null
            topicBeauty?.run {
                for (key in keys()) {
                    // This key holds the name of the last selected precise item, not a value. An
                    // empty name is kept too, so updateLastServerChooseParam is then called with
                    // "".
                    if (key == "kLiveNewBeautyPreciseLastIndexKey") {
                        //上次选中的高级编辑item
                        val lastSelectedItemName = optString(key)
                        val canRestore =
                            lastSelectedItemName.isEmpty() || canRestoreByTopic(lastSelectedItemName)
                        if (canRestore) {
                            lastServerChooseParam = lastSelectedItemName
                        }
                    } else if (canRestoreByTopic(key)) {
                        val value = optDouble(key)
                        val curValue = toSafeFloat(value)
                        useParams[key] = EffectParam(curValue, key, "faceList")
                    }
                }
            }

            // This value may be null when the simple object has no key whose id matches
            // lastEffectId.
            val findValue = findFaceValueById(lastEffectId, simpleBeauty)

            faceEffectRepo.prepareEffect(
                lastEffectId,
                isUseSelf = isUseSelf,
                lastMixedValue = findValue,
                useMap = useParams
            )
            // The body is prepared after the face and gets the same user-defined flag. Every
            // stored body param that matches a topic is kept (the filter accepts all).
            bodyViewModel?.prepareEffect(bodyFlat, isUseSelf) { true }
            LogUtil.appendAndLog(StringBuilder("lastServerChooseParam:"), lastServerChooseParam, tag)
            lastServerChooseParam?.run {
                //延迟处理
                delay(100)
                beautyComponent.updateLastServerChooseParam(this)
            }
        } else {
            BeautyLog.logInfo(
                tag,
                "[parseFaceConfig] lastEffectId:$lastEffectId cannot use, use resetDefaultFaceEffect"
            )
            // This is the same fallback restoreUserConfig uses, so an unusable id leaves the
            // default face effect.
            faceViewModel?.resetDefaultFaceEffect()
        }
    }

    /**
     *  解析下用户配置的美妆风格参数
     */
    suspend fun parseFilterConfig(jsonObject: JSONObject) {

        //滤镜风格恢复逻辑
        val filterEffectRepository = styleViewModel ?: return
        BeautyLog.logInfo(
            "YYUserConfigHandler",
            "parseFilterConfig jsonObject = $jsonObject"
        )

        // Ids are stored as strings and amounts as doubles. Both pass through
        // toSafeInt/toSafeFloat before being checked against zero or used as levels.
        val lastFilterId = jsonObject.optString("kUserDefaultFilterID")
        val lastEffectId = toSafeInt(lastFilterId)
        val value = jsonObject.optDouble("kUserDefaultFilterIntensityValue")
        val filterValue = toSafeFloat(value)
        val makeUpValue = jsonObject.optDouble("kUserDefaultFilterMakeUpValue")

        val lastFilterMakeUpValue = toSafeFloat(makeUpValue)
        val filterType = jsonObject.optString("kUserDefaultFilterType")
        // isUseSelfFilter is both passed to canRestoreStyleOrFilter and forwarded as
        // drawFilterUpToDate, matching the "1" that saveFilterConfig writes for a FilterUpEffect.
        val numFilterType = toSafeInt(filterType)
        //0是滤镜,1是新版美妆涂抹
        val isUseSelfFilter = numFilterType == 1

        BeautyLog.logInfo(
            "YYUserConfigHandler",
            "parseFilterConfig lastEffectId =  $lastEffectId, filterValue =   $filterValue"
        )

        // The filter is prepared only for a positive id that its check accepts. Otherwise nothing
        // is prepared for the filter and the method goes on to makeup.
        if (lastEffectId > 0) {
            //先解析是否能使用该有美妆Id
            if (canRestoreStyleOrFilter(lastEffectId, isUseSelfFilter)) {
                //恢复 风格滤镜
                filterEffectRepository.prepareFilterEffect(
                    effectId = lastEffectId,
                    value = filterValue,
                    secondaryValue = lastFilterMakeUpValue,
                    isStyleUp = isUseSelfFilter
                )
            }
        }

        // Makeup is restored independently of the filter outcome, from its own keys, so one object
        // can restore both a filter and a makeup effect.
        val simplifiedMakeUpId = jsonObject.optString("kUserDefaultSimplifiedMakeUpID")
        val lastMakeUpEffectId = toSafeInt(simplifiedMakeUpId)
        val lastMakeUpValue =
            toSafeFloat(jsonObject.optDouble("kUserDefaultSimplifiedMakeUpValue"))

        BeautyLog.logInfo(
            "YYUserConfigHandler",
            "parseFilterConfig lastMakeUpEffectId =  $lastMakeUpEffectId, lastMakeUpValue =   $lastMakeUpValue"
        )

        if (lastMakeUpEffectId > 0) {
            //再解析是否能使用该有美妆Id
            if (canRestoreStyleById(lastMakeUpEffectId)) {
                //恢复 美妆
                filterEffectRepository.prepareMakeUpEffect(
                    effectId = lastMakeUpEffectId,
                    value = lastMakeUpValue
                )
            }
        }
    }

    /**
     * 存储默认磨皮美白的配置
     */
    fun saveBeautyConfig(jsonObject: JSONObject) {
        // Each slider is stored as a fraction of its min–max range. A missing flow or value is
        // stored as 0, and without a kind view model nothing is written.
        val beautyRep = kindViewModel ?: return
        val colorFlow = beautyRep.getEffectFlowByName("ComplexionBalance")
        val colorEffect = colorFlow?.value
        val complexion = if (colorEffect != null) {
            toSavePercentValue(colorEffect)
        } else {
            0.0f
        }
        jsonObject.put(
            "kUserDefaultColorScaleValue",
            complexion
        )
        val skinEffect = beautyRep.getEffectFlowByName("Opacity")?.value
        val skin = if (skinEffect != null) {
            toSavePercentValue(skinEffect)
        } else {
            0.0f
        }
        jsonObject.put(
            "kUserDefaultBuffingValue",
            skin
        )

        // The optical-enhance value is copied from the stored skin config, not from a view model.
        // Any exception there is logged and skipped, and the later keys are still written.
        try {
            val simpleBeautyConfig = getSimpleBeautyConfig()
            val skinEnhanceConfig = simpleBeautyConfig?.optJSONObject("kSkinBeautyConfigKey")
            if (skinEnhanceConfig != null) {
                val defaultOpticalEnhanceValue = skinEnhanceConfig.optDouble("kUserDefaultOpticalEnhanceValue")
                val musSkinValue = toSafeFloat(defaultOpticalEnhanceValue)
                jsonObject.put(
                    "kUserDefaultOpticalEnhanceValue",
                    musSkinValue
                )
            }
        } catch (e: Exception) {
            BeautyLog.logErrorWithThrowable("YYUserConfigHandler", "[saveBeautyConfig] parse kUserDefaultOpticalEnhanceValue error:", e)
        }

        val sharpen = beautyRep.getEffectFlowByName("Sharpen")?.value
        val sharpenValue = if (sharpen != null) {
            toSavePercentValue(sharpen)
        } else {
            0.0f
        }
        jsonObject.put(
            "kUserDefaultSharpIntensityValue",
            sharpenValue
        )
        // Alpha is stored raw, not as a range fraction, and clamped. For example, 1.3 is saved as
        // 1, -0.2 as 0 and 0.4 stays 0.4.
        val alphaValue = beautyRep.getEffectValue("alpha")

        // alpha 限制在 0 - 1 范围内保存
        val saveAlphaValue = if (alphaValue < 0f) {
            0f
        } else if (alphaValue > 1f) {
            1f
        } else {
            alphaValue
        }
        jsonObject.put("kUserDefaultAlphaValue", saveAlphaValue)
        // The polish type is 1 only when the using type is exactly "Opacity"; every other value,
        // including null, saves 2.
        val type = beautyRep.usingOpacityTypeStateFlow.value
        val isOpaque = type == "Opacity"
        jsonObject.put("kUserDefaultPolishType", if (isOpaque) 1 else 2)
    }

    /**
     * 存储简易美颜面板的配置
     */
    fun saveFaceSimpleConfig(jsonObject: JSONObject, isNewBeautySwitchOpen: Boolean) {
        BeautyLog.logInfo("YYUserConfigHandler", "[saveFaceSimpleConfig] curFaceEffect:${faceViewModel?.curFaceEffect?.value}")
        // The id keys are written only when a current face effect exists with a positive ovoId.
        // Otherwise the object gets only the per-effect values below.
        val curFaceEffect = faceViewModel?.curFaceEffect?.value as FaceEffect?
        if (curFaceEffect != null) {
            val faceEffect = curFaceEffect

            if (faceEffect.ovoId > 0) {
                // The placeholder strings written here are what isUserDefinedFace checks on
                // restore. The new or old placeholder follows the switch argument.
                if (faceEffect.isInvalid()) {
                    // 无效配置则使用 beauty_userdefined
                    jsonObject.put(
                        "kLiveNewBeautySimplifiedLastIDKey",
                        "beauty_userdefined"
                    )
                    // newInstallId 会不为空
                    jsonObject.put(
                        "kLiveNewBeautySimplifiedNewVersionPreinstallIDKey",
                        faceEffect.ovoId.toString(),
                    )

                    // 无效配置的 kLiveNewBeautySimplifiedLastPreinstallIDKey
                    jsonObject.put(
                        "kLiveNewBeautySimplifiedLastPreinstallIDKey",
                        if (isNewBeautySwitchOpen) "beauty_face_userdefind_new" else "beauty_face_userdefind",
                    )
                } else {
                    // effectId 会不为空
                    jsonObject.put(
                        "kLiveNewBeautySimplifiedLastIDKey",
                        faceEffect.ovoId.toString(),
                    )

                    // A valid preset writes the same id to both keys, and parseFaceConfig reads it
                    // back from LastPreinstallID.
                    jsonObject.put(
                        "kLiveNewBeautySimplifiedLastPreinstallIDKey",
                        faceEffect.ovoId.toString(),
                    )
                }
            }
        }

        // 新美颜,取isNewBeautySwitchOpen新美颜变量
        if (isNewBeautySwitchOpen) {
            // Stored numeric keys are copied first and live values are put afterwards under the
            // same id keys, so live values win. For example, stored {"5":0.3} and a primaryMap
            // effect with id 5 and curMixedValue 0.6 save 0.6.
            val faceLiftSimpleConfig =
                getFaceLiftConfig()?.optJSONObject("kFaceLiftSimpleConfigKey")
            if (faceLiftSimpleConfig != null) {
                syncConfigAdjustFace(faceLiftSimpleConfig, jsonObject)
            }
            BeautyLog.logInfo("YYUserConfigHandler", "[saveFaceSimpleConfig] isNewBeauty:$isNewBeautySwitchOpen, cacheNewBeautyEffect:${faceViewModel?.primaryMap}")
            // The new panel saves from primaryMap and the old one from secondaryMap, matching the
            // config that was synced just above.
            faceViewModel?.primaryMap?.forEach { (_, effect) ->
                val key = effect.effectId
                val value = effect.curMixedValue
                jsonObject.put(key.toString(), value)
            }
        } else {
            val simpleBeautyConfig =
                getSimpleBeautyConfig()?.optJSONObject("kSimpleBeautyConfigKey")
            if (simpleBeautyConfig != null) {
                syncConfigAdjustFace(simpleBeautyConfig, jsonObject)
            }
            BeautyLog.logInfo("YYUserConfigHandler", "[saveFaceSimpleConfig] isNewBeauty:$isNewBeautySwitchOpen, cacheOldBeautyEffect:${faceViewModel?.secondaryMap}")
            faceViewModel?.secondaryMap?.forEach { (_, effect) ->
                val key = effect.effectId
                val value = effect.curMixedValue
                jsonObject.put(key.toString(), value)
            }
        }
    }

    /**
     * 存储自定义面板的参数与上次选中的高级编辑item
     */
    fun saveFaceTopicConfig(jsonObject: JSONObject) {
        // The self-defined effect is read rather than the current one, so custom params are saved
        // even while a preset is selected. Its param names become keys that parseFaceConfig reads
        // back from the precise object.
        val currFaceEffect = faceViewModel?.selfFaceEffect?.value as FaceEffect?
        if (currFaceEffect != null) {
            // 使用了自定义的美妆，需要保存具体参数
            val useParamsFlow = currFaceEffect.paramsFlow
            val currUseParams = useParamsFlow.value
            currUseParams.entries.forEach {
                jsonObject.put(it.key, it.value.curValue)
            }
            BeautyLog.logInfo("YYUserConfigHandler", "[saveFaceTopicConfig] selfFaceEffect.name:${currFaceEffect.effectName}, useParams:${useParamsFlow.value}")
        }
        // 存储高级美妆上次点击的item
        val editInputRepository =
            beautyComponent.editItemState.value as EditEffectItemRepository?
        editInputRepository?.run {
            // Mixed-config items are never saved as the last precise item, so they are not
            // reselected on restore.
            val changeEffectItem = editParamInput.value
            if (changeEffectItem != null) {
                if (!changeEffectItem.isMixedConfig()) {
                    jsonObject.put(
                        "kLiveNewBeautyPreciseLastIndexKey",
                        changeEffectItem.paramName,
                    )
                }
            }
        }
    }

    /**
     * 存储美妆和滤镜
     */
    fun saveFilterConfig(jsonObject: JSONObject) {
        // 风格滤镜+预安装美妆
        styleViewModel?.commonEffectState?.value?.apply {
            // A plain style filter always saves makeup 0 and type "0".
            jsonObject.put(
                "kUserDefaultFilterID",
                effectId.toString(),
            )
            jsonObject.put(
                "kUserDefaultFilterIntensityValue",
                displayValue.value,
            )
            jsonObject.put(
                "kUserDefaultFilterMakeUpValue",
                0f,
            )
            jsonObject.put(
                "kUserDefaultFilterType",
                "0",
            )
        }
        // 美妆滤镜+自定义美妆
        val curFacePaint = styleViewModel?.styleEffectState?.value
        // The style effect is written after the filter, so a FilterUpEffect overwrites the same
        // four filter keys with type "1". A MakeUpEffectList uses its own makeup keys, and any
        // other type writes nothing.
        if (curFacePaint != null) {
            when (curFacePaint) {
                is BeautyEffect.ExtendedEffect.FilterUpEffect -> {
                    curFacePaint.apply {
                        jsonObject.put("kUserDefaultFilterID", effectId.toString())
                        jsonObject.put(
                            "kUserDefaultFilterIntensityValue",
                            displayValue.value
                        )
                        jsonObject.put("kUserDefaultFilterMakeUpValue", defaultValueFlow.value)
                        jsonObject.put("kUserDefaultFilterType", "1")
                    }
                }

                is BeautyEffect.ExtendedEffect.MakeUpEffectList -> {
                    curFacePaint.apply {
                        jsonObject.put(
                            "kUserDefaultSimplifiedMakeUpID",
                            effectId.toString()
                        )
                        jsonObject.put(
                            "kUserDefaultSimplifiedMakeUpValue",
                            displayValue.value
                        )
                    }
                }
            }
        }
    }

    /**
     * Each call asks the config provider again; restoreUserConfig calls this once per sub-object
     * it reads.
     */
    fun getFaceLiftConfig(): JSONObject? {
        val faceLiftConfig = beautyEnv.store.userConfigHolder().getYyDataFlatJson()
        return faceLiftConfig
    }

    /**
     * 简易美颜的面板配置
     */
    fun getSimpleBeautyConfig(): JSONObject? {
        val simpleBeautyConfig = beautyEnv.store.userConfigHolder().getYyDataJson()
        return simpleBeautyConfig
    }

    /**
     * The switch is read at call time, so a switch flip between save and restore changes which
     * config and keys are used.
     */
    fun isNewBeautySwitchOpen(): Boolean {
        val switchNewBeautyFlow = beautyComponent.getSwitchNewBeautyStateFlow()
        return switchNewBeautyFlow.value
    }

    /**
     * 同步配置到当前主副面板配置
     */
    fun syncConfigAdjustFace(faceBeautyConfig: JSONObject, jsonObject: JSONObject) {
        // Only keys whose toSafeInt value is positive are copied, as floats. Other keys, such as
        // the stored id strings, are left out of the target object.
        faceBeautyConfig.apply {
            keys().forEach {
                val intKey = toSafeInt(it)
                if (intKey > 0) {
                    // 面板key > 0, 面板value 直接保存比例值到配置,
                    val value = faceBeautyConfig.optDouble(it)
                    val floatValue = toSafeFloat(value)
                    BeautyLog.logInfo(tag, "[syncConfigAdjustFace] key:$it, value:${floatValue}")
                    jsonObject.put(it, floatValue)
                }
            }
        }
    }

    companion object {

        /**
         * 判断是否为用户自定义面板
         */
        @JvmStatic
        fun isUserDefinedFace(js: JSONObject?): Boolean {
            // A null object, or one holding none of the three placeholder values, counts as not
            // user-defined.
            js?.run {
                val lastID = optString("kLiveNewBeautySimplifiedLastIDKey")
                val lastPreInstallID =
                    optString("kLiveNewBeautySimplifiedLastPreinstallIDKey")
                if (lastID == "beauty_userdefined" ||
                    lastPreInstallID == "beauty_face_userdefind" ||
                    lastPreInstallID == "beauty_face_userdefind_new"
                ) {
                    return true
                }
            }
            return false
        }

        /**
         *通过json从参数中找出对应的id的值
         */
        @JvmStatic
        fun findFaceValueById(beautyId: Int, json: JSONObject): Float? {
            // The scan compares the integer form of each key and returns the first match. It
            // returns null when no key matches, not 0.
            for (key in json.keys()) {
                val intKey = toSafeInt(key)
                if (intKey == beautyId) {
                    val beautyValue = json.optDouble(key)
                    return toSafeFloat(beautyValue)
                }
            }
            return null
        }

    }

    /**
     * 转换为保存用的百分比值: (curValue - minValue) / (maxValue - minValue)
     */
    fun toSavePercentValue(param: BeautyEffectParam): Float {
        // Decimal values are built from the float strings so the subtraction keeps the printed
        // digits rather than binary float error. For example, min -1, max 1 and cur 0.5 give 1.5 /
        // 2 = 0.75.
        val minValue = param.minValue
        val userLongRange =
            BigDecimal(param.curValue.toString()).subtract(BigDecimal(minValue.toString()))
        val maxLongRange =
            BigDecimal(param.maxValue.toString()).subtract(BigDecimal(minValue.toString()))
        // A zero range returns 0 before dividing, since BigDecimal.divide throws
        // ArithmeticException when the divisor is zero.
        if (maxLongRange.toFloat() == 0f) {
            BeautyLog.logError(tag, "[toSavePercentValue] maxLongRange=0, param:$param")
            return 0f
        }

        // DECIMAL64 rounds to 16 digits, which lets non-terminating quotients such as 1/3 succeed.
        // The result is not clamped, so a curValue outside min–max gives a value below 0 or above
        // 1.
        val usePercent = userLongRange.divide(maxLongRange, MathContext.DECIMAL64).toFloat()
        BeautyLog.logInfo(tag, "[toSavePercentValue] usePercent:$usePercent, userLongRange:$userLongRange, maxLongRange:$maxLongRange, $param")
        return usePercent
    }
}
