/*
 * Keeps the shared logic for saving a user's beauty settings as JSON and for deciding which stored
 * effects may be restored. Subclasses supply the view model, coroutine scope, log tag and
 * BeautyManager environment. The save helpers read live values from the view model's skin, body
 * and intelligent sub-states and write them into JSONObjects the caller passes in. The restore
 * helpers push values back into those states. Which effect list is consulted depends on beautyMode
 * and, outside Default mode, on switchNewBeautyStateFlow. The canRestore methods return true
 * unless an effect is a member-rights effect that the configured interceptor rejects.
 */
package tv.athena.live.beauty.component.beauty.userconfig

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject
import tv.athena.live.beauty.component.beauty.BeautyComponentViewModel
import tv.athena.live.beauty.core.api.PanelItemActionType
import tv.athena.live.beauty.core.api.PanelItemPanelType
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.core.tempdata.ServerEffect
import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.LogUtils
import unnamed.UserConfigRestoreItem

abstract class AbsUserConfigHandler {

    abstract val beautyComponent: BeautyComponentViewModel

    abstract val scope: CoroutineScope

    abstract val tag: String

    abstract val beautyEnv: BeautyManager

    abstract fun findEffectById(effectId: Int): Any?

    var parseJob: Job? = null

    abstract fun updateComponentUserConfig(forceBeautySwitch: Boolean? = null)

    abstract suspend fun parseUserConfig()

    abstract suspend fun restoreUserConfig()

    protected fun parseBeautyConfig(jo: JSONObject) {
        // Cancelling the previous job first means only the latest parse runs to completion when
        // configs arrive in quick succession, and the launched coroutine also ends if scope is
        // cancelled.
        parseJob?.cancel()
        parseJob = scope.launch {
            parseBeautyConfig(jo, this@AbsUserConfigHandler)
        }
    }

    /**
     * Puts back what saveBeautyConfig stored: each skin slider from its saved value (a missing key
     * leaves the slider alone), then the polish type, 1 for "Opacity" and otherwise "alpha".
     */
    private suspend fun parseBeautyConfig(jo: JSONObject, handler: AbsUserConfigHandler) {
        val kind = handler.kindViewModel ?: return
        kind.updateServerParamsValue(jo.optFloatIfPresent("kUserDefaultColorScaleValue"), "ComplexionBalance")
        kind.updateServerParamsValue(jo.optFloatIfPresent("kUserDefaultBuffingValue"), "Opacity")
        kind.updateServerParamsValue(jo.optFloatIfPresent("kUserDefaultSharpIntensityValue"), "Sharpen")
        kind.updateServerParamsValue(jo.optFloatIfPresent("kUserDefaultAlphaValue"), "alpha")
        kind.waitChangeUsingOpacityType(if (jo.optInt("kUserDefaultPolishType") == 1) "Opacity" else "alpha")
        kind.setParseBeautyConfigFinished(true)
    }

    protected fun saveBodyConfig(key: String, jsonObject: JSONObject?) {
        // Only the group whose bid is body811 or body811300 is used as an allow-list; if no such
        // group exists or its list is empty, every body parameter is allowed through.
        val bodyDetailList = effectGroups?.find {
            it.bid == "body811" || it.bid == "body811300"
        }?.emoticonsList
        BeautyLog.logInfo(
            tag,
            "[saveBodyConfig] bodyDetailList:${bodyDetailList}"
        )
        val bodyEffects =
            bodyViewModel?.bodyEffectRepository?.bodyEffectFlow?.value?.useParams?.value
        // Nothing is written, not even an empty object, when there are no body effects, so any
        // value already stored under key stays as it was.
        if (bodyEffects.isNullOrEmpty()) {
            return
        }
        val bodyConfig = JSONObject()
        bodyEffects.forEach {
            val effectParam = it.value
            val isExistBodyList = if (bodyDetailList.isNullOrEmpty()) {
                true
            } else {
                bodyDetailList.find { de -> de.topicName == effectParam.paramName } != null
            }
            BeautyLog.logInfo(
                "AbsUserConfigHandler",
                "[saveBodyConfig] isExistBodyList:${isExistBodyList}, effectParam:${effectParam}"
            )
            // Zero values are left out rather than stored as 0; for example, params slim=0.4 and
            // leg=0, both listed, save only {"slim":0.4}.
            if (effectParam.curValue != 0f && isExistBodyList) bodyConfig.put(
                effectParam.paramName,
                effectParam.curValue
            )
        }
        // With a null jsonObject the built config is simply dropped.
        jsonObject?.put(key, bodyConfig)
    }

    protected fun saveIntelligentConfig(jsonObject: JSONObject?) {
        val ofInfo =
            beautyComponent.intelligentEffectState.value?.orientationState?.calculateFlow?.value as String?
        // An empty string is treated like null and nothing is written; any other string must be
        // valid JSON, or the JSONObject constructor throws JSONException to the caller.
        val ofInfoFinal: String? = if (ofInfo.isNullOrEmpty()) {
            null
        } else {
            ofInfo
        }
        if (ofInfoFinal == null) {
            return
        }
        jsonObject?.put(
            "kIntelligentFlatConfigKey",
            JSONObject(ofInfoFinal)
        )
    }

    protected val effectGroups: List<EffectGroup>?
        get() {
            // Default mode always uses effectGroupList; other modes let switchNewBeautyStateFlow
            // pick the new list, and the flow is read on every access, so the result follows its
            // current value.
            return if (beautyEnv.config.beautyMode == BeautyMode.Default) {
                beautyEnv.provider.getBeautyFlow().value
            } else {
                if (beautyComponent.getSwitchNewBeautyStateFlow().value) {
                    beautyEnv.provider.getGroupFlow().value
                } else {
                    beautyEnv.provider.getBeautyFlow().value
                }
            }
        }


    suspend fun canRestoreByTopic(topicName: String): Boolean {
        // Flattens every group's emoticons and takes the first matching topicName; an unknown
        // topic or a null group list gives true, so unrecognised entries are restored.
        val effect = effectGroups?.flatMap { eg ->
            eg.emoticonsList.map { ef ->
                ef
            }
        }?.firstOrNull { it.topicName == topicName }
        if (effect == null) {
            return true
        }
        return canRestoreEffect(PanelItemPanelType.BeautyDetail, effect)
    }

    suspend fun canRestoreById(effectId: Int): Boolean {
        // Same mode and switch choice as effectGroups, but over the flat beauty effect lists
        // matched by id.
        val effects = if (beautyEnv.config.beautyMode == BeautyMode.Default) {
            beautyEnv.provider.getBodyEffectFlow().value
        } else {
            if (beautyComponent.getSwitchNewBeautyStateFlow().value) {
                beautyEnv.provider.getNewBodyEffectFlow().value
            } else {
                beautyEnv.provider.getBodyEffectFlow().value
            }
        }
        val effect = effects?.find { it.id == effectId }
        if (effect == null) {
            return true
        }
        return canRestoreEffect(PanelItemPanelType.Beauty, effect)
    }

    /**
     * isStyle picks both the list searched and the panel type passed to the interceptor.
     */
    suspend fun canRestoreStyleOrFilter(effectId: Int, isStyle: Boolean): Boolean {
        val effect =
            (if (isStyle) beautyEnv.provider.getStyleFlow().value else beautyEnv.provider.getFilterFlow().value)
                ?.firstOrNull { it.id == effectId }
        if (effect == null) {
            return true
        }
        return canRestoreEffect(
            if (isStyle) PanelItemPanelType.StyleUp else PanelItemPanelType.Filter,
            effect
        )
    }

    /**
     * Behaves the same as canRestoreStyleOrFilter(effectId, true).
     */
    suspend fun canRestoreStyleById(effectId: Int): Boolean {
        val effect = beautyEnv.provider.getStyleFlow().value
            ?.firstOrNull { it.id == effectId }
        if (effect != null) {
            return canRestoreEffect(PanelItemPanelType.StyleUp, effect)
        }
        return true
    }

    suspend fun canRestoreEffect(type: PanelItemPanelType,
                                 effect: ServerEffect): Boolean {
        val actionType = PanelItemActionType.RestoreUserConfig
        // Only member-rights effects are checked; every other effect restores unconditionally.
        if (!effect.isMemberRightsEffect()) {
            return true
        }
        // With no interceptor configured the answer is true; otherwise the interceptor decides
        // from the panel type, the RestoreUserConfig action and the effect's id, name, group,
        // filter, operation and topic fields.
        return beautyEnv.config.userConfigRestoreInterceptor?.canRestoreUserConfigItem(
            UserConfigRestoreItem(
                panelType = type,
                actionType = actionType,
                effectId = effect.id,
                effectName = effect.name,
                groupBid = effect.groupBid,
                filterType = effect.filterType,
                operationType = effect.operationType,
                topicName = effect.topicName
            )
        ) ?: true
    }

    protected fun setDefaultUsingOpacity() {
        BeautyLog.logInfo(
            "AbsUserConfigHandler",
            "setDefaultUsingOpacity"
        )
        // Marks the skin state's parse as finished, then applies the provider's default opacity
        // type; both calls are skipped when skinEffectState holds null.
        kindViewModel?.setParseBeautyConfigFinished(true)
        kindViewModel?.changeUsingOpacityType(beautyEnv.provider.getDefaultOpacity())
    }

    /**
     * These getters read the current StateFlow value on each access, so they may be null and may
     * return a different instance between calls.
     */
    protected val kindViewModel get() = beautyComponent.skinEffectState.value

    protected val faceViewModel get() = beautyComponent.faceEffectState.value

    protected val bodyViewModel get() = beautyComponent.bodyEffectState.value

    protected val styleViewModel get() = beautyComponent.filterEffectState.value

    suspend fun ensureSetFace() {
        val curFaceEffect = faceViewModel?.curFaceEffect?.value
        BeautyLog.logInfo(tag, "[ensureSetFace] curFaceEffect:${curFaceEffect}")
        // The default face effect is applied only when no face effect is selected, so an existing
        // selection is left untouched.
        if (curFaceEffect == null) {
            BeautyLog.logInfo(tag, "[ensureSetFace] no server face, resetDefaultFaceEffect start==")
            faceViewModel?.resetDefaultFaceEffect()
            BeautyLog.logInfo(tag, "[ensureSetFace] no server face, resetDefaultFaceEffect end==")
        }
    }

    protected fun applyIntelligentInfo(jo: JSONObject) {
        // A missing key or a non-object value gives null, and that null is still emitted below
        // rather than skipped.
        val intelligentInfo: JSONObject? = jo.optJSONObject("kIntelligentFlatConfigKey")
        BeautyLog.logInfo(
            tag,
            "[parseIntelligentInfo] intelligentInfo:$intelligentInfo"
        )
        val orientationState = beautyComponent.intelligentEffectState.value?.orientationState
        if (orientationState != null) {
            val ofInfo = intelligentInfo?.toString()
            LogUtils.logWithValue("[setIntelligentInfo] ofInfo:", ofInfo, "IntelligentRepository")
            // tryEmit does not suspend, so this runs from ordinary non-suspending code.
            orientationState.calculateFlow.tryEmit(ofInfo)
        }
    }

    protected inline fun JSONObject.optFloatIfPresent(
        key: String
    ): Float? {
        val hasValue = has(key)
        BeautyLog.logInfo(
            "AbsUserConfigHandler",
            "[optHasFloat] key:$key, has:$hasValue"
        )
        // optDouble gives NaN for a value that cannot be read as a number, which toSafeFloat turns
        // into 0f; a missing key gives null, so callers can tell absent from zero.
        return if (hasValue) toSafeFloat(optDouble(key)) else null
    }

    companion object {

        /**
         * Any unparsable string, for example "12a", is logged and yields 0.
         */
        fun toSafeInt(str: String): Int {
            return try {
                str.toInt()
            } catch (e: Exception) {
                BeautyLog.logError(
                    "AbsUserConfigHandler",
                    "[toSafeInt] string:${str}, e:${e}"
                )
                0
            }
        }

        /**
         * Only NaN is mapped to 0f; doubles beyond Float range become positive or negative
         * Infinity and pass through.
         */
        fun toSafeFloat(value: Double): Float {
            val floatValue = value.toFloat()
            return if (floatValue.isNaN()) 0f else floatValue
        }

        @JvmName("toSafeIntExt")
        fun String.toSafeInt(): Int = toSafeInt(this)

        @JvmName("toSafeFloatExt")
        fun Double.toSafeFloat(): Float = toSafeFloat(this)
    }
}
