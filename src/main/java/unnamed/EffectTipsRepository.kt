/*
 * Keeps the active body-effect tips and drives one Boolean StateFlow per tip type, so views can
 * show or hide each one. addTips maps a BodyWarning through toTipsPair, applies the outer-mode,
 * duplicate and priority rules, then records the pair and emits true. removeTips emits false,
 * drops the entry, may re-raise the no-face tip and persists a flag for some too-high parameters.
 * Both change effectTipsMap only while holding lock.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow

//该类负责管理所有tips 统一分发各个tip提示
class EffectTipsRepository(val scope: CoroutineScope) {

    companion object{
        private const val TAG = "EffectTipsRepository"
    }

    /**
     * A tip's priority and name. Tips of equal priority replace each other; inside this class the
     * name shadows the log-severity LogLevel of the package.
     */
    sealed class LogLevel(val priority: Int, val name: String) {
        class BlLegBad(priority: Int, name: String) : LogLevel(priority, name)
        class BlMulPersons(priority: Int, name: String) : LogLevel(priority, name)
        class EmojiNoFace(priority: Int, name: String) : LogLevel(priority, name)
        class BodyParamsTooHigh(priority: Int, name: String) : LogLevel(priority, name)
        class ShrinkHeadGuide(priority: Int, name: String) : LogLevel(priority, name)
        class SlimFirstUseGuide(priority: Int, name: String) : LogLevel(priority, name)
        class LongLegFirstUseGuide(priority: Int, name: String) : LogLevel(priority, name)
        class SlimBad(priority: Int, name: String) : LogLevel(priority, name)

        override fun toString(): String = "$name(priority:$priority)"
    }

   /**
    * Holds the active tips by type. Each value is the flow to toggle plus its LogLevel, and the
    * LogLevel's priority decides which older tip a new one replaces.
    */
   private val effectTipsMap = mutableMapOf<BodyWarning, Pair<MutableStateFlow<Boolean>, LogLevel>>()

    val lock = Any()

   /**
    * Returns the live map, not a copy, so changes made through it bypass the lock that addTips and
    * removeTips hold.
    */
   fun getEffectTipsMap(): MutableMap<BodyWarning, Pair<MutableStateFlow<Boolean>, LogLevel >> {
       return effectTipsMap
   }

    val shrinkHeadGuideFlow = MutableStateFlow(false)
    val slimFirstUseGuideFlow = MutableStateFlow(false)
    val longLegFirstUseGuideFlow = MutableStateFlow(false)
    val emojiNoFaceFlow = MutableStateFlow(false)
    val bodyParamsTooHighFlow = MutableStateFlow(false)
    val mulPersonsFlow = MutableStateFlow(false)
    val slimBadFlow = MutableStateFlow(false)
    val longLegBadFlow = MutableStateFlow(false)
    val needShowFaceTipFlow = MutableStateFlow(false)


    fun addTips(type: BodyWarning): Boolean {
        synchronized(lock) {
            if (!hasTips(type)) {
                BeautyLog.logInfo(TAG, "[addTips] tipsType:$type")
                // These three types are refused whenever SharedState.instance equals
                // ConnectionMode.Outer.instance, before any priority check.
                if ((type is BodyWarning.BodyParamsTooHigh
                        || type is BodyWarning.SlimFirstUseGuide
                        || type is BodyWarning.LongLegFirstUseGuide) && SharedState.instance == ConnectionMode.Outer
                ) {
                    BeautyLog.logWarn(
                        TAG,
                        "[addTips] beauty panel view source outer, tipsType:$type, ignore!"
                    )
                    return false
                }
                //优先级判定
                val tipsPair = toTipsPair(type)
                // Tips are matched only by equal priority: a tip with the same priority evicts the
                // old one, and a different priority never preempts. The three first-use guides are
                // all built with 60, so adding SlimFirstUseGuide while ShrinkHeadFirstUseGuide is
                // active hides and replaces it.
                val tipsMap =
                    effectTipsMap.filterValues { it.second.priority == tipsPair.second.priority }
                if (tipsMap.isNotEmpty()) {
                    //废弃同优先级的旧tips
                    BeautyLog.logWarn(TAG, "[addTips] has equalLevelTips:$tipsMap")
                    tipsMap.forEach {
                        it.value.first.tryEmit(false)
                        effectTipsMap.remove(it.key)
                    }
                } else if (hasTipsShowing() && type !is BodyWarning.ShrinkHeadFirstUseGuide) {
                    // 已有tip在展示时忽略新tip 缩头引导除外
                    BeautyLog.logWarn(
                        TAG,
                        "[addTips] hasTipsShowing:$effectTipsMap, tipsType:$type ignore!"
                    )
                    // Example: MulPersons is showing and SlimBad arrives with a different
                    // priority, so SlimBad is dropped here. ShrinkHeadFirstUseGuide in the same
                    // situation skips this branch and shows alongside MulPersons.
                    return false
                }
                effectTipsMap[type] = tipsPair
                // StateFlow.tryEmit never fails, so the flag is always set, and it is set only
                // after the map entry exists.
                tipsPair.first.tryEmit(true)
                BeautyLog.logInfo(TAG, "[addTips] tipsType:$type success")
                return true
            } else {
                BeautyLog.logWarn(
                    TAG, "[addTips] mEffectTipsMap already contains tipsType:$type, ignore!"
                )
            }
        }
        return false
    }

    /**
     * Returns true once the type has an entry in the map. addTips uses it to reject duplicates,
     * and removeTips uses it to ignore unknown types.
     */
    fun hasTips(type: BodyWarning): Boolean {
        return effectTipsMap.containsKey(type) || effectTipsMap[type]?.first?.value == true
    }

    fun hasTipsShowing(): Boolean {
        return effectTipsMap.isNotEmpty() && effectTipsMap.filterValues { it.first.value }
            .isNotEmpty()
    }


    /**
     * The when covers every BodyWarning type. Each call builds a new LogLevel but returns the same
     * shared flow for a type, so removeTips can rebuild the pair instead of reading the map.
     */
    fun toTipsPair(type: BodyWarning): Pair<MutableStateFlow<Boolean>, LogLevel> {
        return when (type) {
            BodyWarning.LogLegBad -> longLegBadFlow to LogLevel.BlLegBad(10, "LogLegBad")
            BodyWarning.MulPersons -> mulPersonsFlow to LogLevel.BlMulPersons(30, "MulPersons")
            BodyWarning.EmojiNoFace -> emojiNoFaceFlow to LogLevel.EmojiNoFace(40, "EmojiNoFace")
            BodyWarning.BodyParamsTooHigh -> bodyParamsTooHighFlow to LogLevel.BodyParamsTooHigh(50, "BodyParamsTooHigh")
            BodyWarning.ShrinkHeadFirstUseGuide -> shrinkHeadGuideFlow to LogLevel.ShrinkHeadGuide(60, "ShrinkHeadFirstUseGuide")
            BodyWarning.SlimFirstUseGuide -> slimFirstUseGuideFlow to LogLevel.SlimFirstUseGuide(60, "SlimFirstUseGuide")
            BodyWarning.LongLegFirstUseGuide -> longLegFirstUseGuideFlow to LogLevel.LongLegFirstUseGuide(60, "LongLegFirstUseGuide")
            BodyWarning.SlimBad -> slimBadFlow to LogLevel.SlimBad(20, "SlimBad")
        }
    }

    fun removeTips(type: BodyWarning) {
        synchronized(lock){
            if (hasTips(type)) {
                val effectTips = toTipsPair(type)
                BeautyLog.logInfo(TAG, "[removeTips] tipsType:$type, effectTips:${effectTips.second}")
                effectTips.first.tryEmit(false)
                effectTipsMap.remove(type)

                // synchronized is reentrant, so this nested addTips runs under the same lock. It
                // still obeys the duplicate and priority rules, and it is refused while another
                // tip of a different priority shows.
                if(type !is BodyWarning.EmojiNoFace  && needShowFaceTipFlow.value){
                    BeautyLog.logInfo(TAG, "[removeTips] after remove tipsType:$type, needShowFaceTip")
                    addTips(BodyWarning.EmojiNoFace)
                }

                //瘦身和长腿阈值过大保存key
                if(type is BodyWarning.BodyParamsTooHigh && (BodyWarning.BodyParamsTooHigh.paramName == "SlimBodyIntensity" || BodyWarning.BodyParamsTooHigh.paramName == "LongLegIntensity")){
                    // Marks the too-high tip as already shown for the slim and long-leg
                    // parameters, for example under key
                    // sp_key_body_param_too_high_pre_key_SlimBodyIntensity. apply() writes
                    // asynchronously.
                    BeautyLog.logInfo(TAG, "[removeTips] paramName:${BodyWarning.BodyParamsTooHigh.paramName}, save already show too high tip")
                    val editor = SharedPrefsUtils.getDefaultPreferences().edit()
                    val key = "sp_key_body_param_too_high_pre_key_" + BodyWarning.BodyParamsTooHigh.paramName
                    editor.putBoolean(key, true).apply()
                }
            } else {
                BeautyLog.logWarn(TAG, "[removeTips] mEffectTipsMap no contains tipsType:$type, ignore!")
            }
        }
    }


}
