/*
 * Sends beauty-panel analytics events, all under event id bty51002, through the configured
 * IStatisticsReportProvider, and logs each event through BeautyLog. Apply methods report an event
 * and store a start timestamp in startTimes. The matching cancel methods take that timestamp back
 * out and report it together with the end time, so the time an effect was in use can be derived.
 * Click, progress and intelligent-shape methods only report. The ver_type field and the key prefix
 * depend on the beauty mode in config and on newBeautyFlag. Coroutines launched at construction
 * keep the effect map (version prefix + topic name -> effect) filled from the provider's face
 * lists, and clear lastUseParams when the beauty version switches.
 */
package tv.athena.live.beauty.component.beauty.statistics

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import tv.athena.live.beauty.core.api.IStatisticsReportProvider
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.core.tempdata.ServerEffect
import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.ResourceUtils
import unnamed.hasLiveRepository
import unnamed.nullSafePutElement
import unnamed.toReportName

/**
 * 美颜打点上报
 *
 * 事件 bty51002:
 * 0002 简单美颜点击
 * 0003 简单美颜应用
 * 0004 基础美颜点击
 * 0005 基础美颜应用
 * 0006 风格特效点击
 * 0007 风格特效应用
 * 0008 风格特效取消
 * 0009 滤镜特效点击
 * 0019 基础美颜调节
 * 0027 风格特效调节
 * 0033 简单美颜取消
 * 0034 基础美颜取消
 * 0036 智能提示条点击
 * 0037 智能美型操作
 * 0038 智能美型保存按钮点击
 */
class BeautyStatisticsReport(
    internal val beautyEnv: BeautyManager,
    newBeautyFlag: MutableStateFlow<Boolean>
) {
    /**
     * Read-only view of the constructor flow; this class only reads its value, in getVerType and
     * getBeautyVersionPrefix.
     */
    internal val newBeautyFlag: StateFlow<Boolean> = newBeautyFlag

    /**
     * NEW_BEAUTY and DEFAULT_BEAUTY are prepended to a param name only to look up a ServerEffect
     * in the effect map; they never become part of a startTimes key.
     */
    private companion object {
        private const val TAG = "BeautyStatisticsReport"
        private const val NEW_BEAUTY = "New_"
        private const val DEFAULT_BEAUTY = "Default_"

        /** 特效使用时间记录的 key */
        fun buildEffectKey(ovoName: String, paramName: String, paramValue: Int, ignoreParamValue: Boolean): String {
            // With ignoreParamValue the key is just paramName, so effects sharing a paramName
            // share one slot. Otherwise code 12, ovoName "A" and an empty paramName give "12_A_".
            return if (ignoreParamValue) {
                paramName
            } else {
                "${paramValue}_${ovoName}_${paramName}"
            }
        }
    }

    /** 打点上报接口 */
    internal val reportProvider: IStatisticsReportProvider = beautyEnv.config.statisticsReportProvider

    /** 参数使用时间记录，[key] = [buildEffectKey], [value] = [Long] time mills */
    internal val startTimes = ConcurrentHashMap<String, Long>()

    /** key = 版本前缀 + 参数名, value = ServerEffect */
    private val ovoParamNameMapping by lazy { ConcurrentHashMap<String, ServerEffect>() }

    /** 基础美颜上次使用的参数 */
    val lastUseParams by lazy { ConcurrentHashMap<String, Float>() }

    /**
     * These coroutines run on beautyEnv.scope and receive the effect map and lastUseParams. In
     * this class the effect map is read only to put an effect name in log lines.
     */
    init {
        // 收集参数映射数据
        beautyEnv.scope.launch {
            indexEffectsByTopic(beautyEnv.provider.getBeautyFlow(), beautyEnv.provider.getGroupFlow(), getEffectMap())
        }
        beautyEnv.scope.launch {
            indexSimpleFaceEffects(getEffectMap())
        }
        beautyEnv.scope.launch {
            // The two beauty versions use different param sets, so a version switch starts the
            // basic-beauty comparison afresh.
            newBeautyFlag.drop(1).collect { lastUseParams.clear() }
        }
    }

    /**
     * Keeps the effect map filled from the detail-face groups: the old groups under "Default_" and
     * the new-beauty groups under "New_", each keyed by the effect's topic (param) name.
     */
    private suspend fun indexEffectsByTopic(
        oldGroups: StateFlow<List<EffectGroup>?>,
        newGroups: StateFlow<List<EffectGroup>?>,
        map: ConcurrentHashMap<String, ServerEffect>
    ) {
        combine(oldGroups, newGroups) { old, new -> old to new }.collect { (old, new) ->
            putByTopic(map, DEFAULT_BEAUTY, old.orEmpty().flatMap { it.emoticonsList })
            putByTopic(map, NEW_BEAUTY, new.orEmpty().flatMap { it.emoticonsList })
        }
    }

    /** Same for the simple face lists (old under "Default_", new-beauty under "New_"). */
    private suspend fun indexSimpleFaceEffects(map: ConcurrentHashMap<String, ServerEffect>) {
        combine(
            beautyEnv.provider.getBodyEffectDataFlow(),
            beautyEnv.provider.getNewBodyEffectDataFlow()
        ) { old, new -> old to new }.collect { (old, new) ->
            putByTopic(map, DEFAULT_BEAUTY, old.orEmpty())
            putByTopic(map, NEW_BEAUTY, new.orEmpty())
        }
    }

    private fun putByTopic(map: ConcurrentHashMap<String, ServerEffect>, prefix: String, effects: List<ServerEffect>) {
        effects.forEach { effect ->
            effect.topicName?.takeIf { it.isNotEmpty() }?.let { map[prefix + it] = effect }
        }
    }

    /**
     * 基础美颜-应用
     */
    internal fun applyBasicBeauty(
        effectValue: Float,
        effectCode: Int,
        effectOvoName: String,
        effectParamName: String,
        ignoreParamValue: Boolean
    ) {
        // Reports "0005" and records the start time, which cancelBasicBeauty later reads back.
        BeautyLog.logDebug(
            TAG,
            "[basicBeautyApply] $effectCode, $effectOvoName-$effectParamName, $effectValue"
        )
        // A zero value returns before anything is reported and before a start time is stored, so a
        // later cancel for this effect finds no record and reports nothing.
        if (effectValue == 0f) {
            BeautyLog.logDebug(
                TAG,
                "[basicBeautyApply] effectName:$effectOvoName effectValue=0, ignore!"
            )
            return
        }
        val m = mapOf(
            "adj_item_id" to effectCode.toString(),
            "adj_item_name" to effectOvoName.toReportName(),
            "adj_num" to effectValue.toString(),
            "live_ste" to beautyEnv.hasLiveRepository(),
            "ver_type" to getVerType()
        )
        reportProvider.reportEvent("bty51002", "0005", m)
        // The effect code is passed in the paramValue slot, so unless ignoreParamValue is set it
        // leads the key.
        markEffectStartUse(
            effectCode, effectOvoName, effectParamName, getBeautyVersionPrefix(), ignoreParamValue
        )
    }

    /** 打点：基础美颜参数使用取消 */
    internal fun cancelBasicBeauty(
        effectCode: Int,
        effectOvoName: String,
        effectParamName: String,
        lastUseValue: Float,
        shouldInLiving: Boolean,
        ignoreParamValue: Boolean = false,
        forceBeautyVer: String? = null,
        ignoreZero: Boolean = true
    ) {
        // With the default ignoreZero, a zero last value returns here before getAndClearUseTime
        // runs, so any stored start time for this key stays in startTimes.
        if (lastUseValue == 0f && ignoreZero) {
            BeautyLog.logDebug(
                TAG, "[basicBeautyCancel] " +
                        "[$effectOvoName-$effectParamName] ignoreZero ignore!"
            )
            return
        }
        // In Default mode the prefix is always "Default_". Otherwise a null forceBeautyVer uses
        // the flag-based prefix, "1" gives "New_", and any other value gives "Default_". For
        // example, forceBeautyVer "2" outside Default mode yields "Default_".
        val prefix = when {
            beautyEnv.config.beautyMode == BeautyMode.Default -> DEFAULT_BEAUTY
            forceBeautyVer == null -> getBeautyVersionPrefix()
            forceBeautyVer == "1" -> NEW_BEAUTY
            else -> DEFAULT_BEAUTY
        }
        // The prefix only changes which effect name gets logged. The key comes from the code,
        // names and ignoreParamValue, which must match the values used when the start time was
        // marked.
        val startTime = getAndClearUseTime(
            effectCode, effectOvoName, effectParamName, prefix, ignoreParamValue
        )
        // Zero is the value getAndClearUseTime returns when no start was recorded, so nothing is
        // reported without a matching apply.
        if (startTime <= 0L) {
            BeautyLog.logDebug(
                TAG, "[basicBeautyCancel] " +
                        "[$effectOvoName-$effectParamName] startTime loss, ignore!"
            )
            return
        }
        // A single endTime is used both for the logged duration and for end_time. For example,
        // start 1000 and end 4500 log useTime=3.5 s.
        val endTime = System.currentTimeMillis()
        BeautyLog.logDebug(
            TAG, "[basicBeautyCancel] " +
                    "$effectCode, $effectOvoName($effectParamName), $lastUseValue, " +
                    "useTime=${(endTime - startTime) / 1000.0} s, forceBeautyVer:$forceBeautyVer, forceInLiving:$shouldInLiving"
        )
        // shouldInLiving forces live_ste to "1". A non-empty forceBeautyVer replaces the computed
        // ver_type verbatim.
        val m = mapOf(
            "adj_item_id" to effectCode.toString(),
            "adj_item_name" to effectOvoName.toReportName(),
            "adj_num" to lastUseValue.toString(),
            "live_ste" to if (shouldInLiving) "1" else beautyEnv.hasLiveRepository(),
            "ver_type" to if (forceBeautyVer.isNullOrEmpty()) getVerType() else forceBeautyVer,
            "bgn_time" to startTime.toString(),
            "end_time" to endTime.toString()
        )
        // "0034" is reported only after a start time was found and removed, so a second cancel for
        // the same key reports nothing.
        reportProvider.reportEvent("bty51002", "0034", m)
    }

    /**
     * 基础美颜点击
     */
    internal fun clickBasicBeauty(effectCode: Int, effectOvoName: String) {
        // A click only reports. It does not touch startTimes.
        BeautyLog.logDebug(TAG, "[basicBeautyClick] $effectCode, $effectOvoName")
        val m = mapOf(
            "adj_item_id" to effectCode.toString(),
            "adj_item_name" to effectOvoName.toReportName(),
            "live_ste" to beautyEnv.hasLiveRepository(),
            "ver_type" to getVerType()
        )
        reportProvider.reportEvent("bty51002", "0004", m)
    }

    /**
     * 基础美颜参数使用更新
     */
    internal fun updateBasicBeautyParamTime(
        effectCode: Int,
        effectOvoName: String,
        effectParamName: String,
        prefix: String
    ) {
        BeautyLog.logDebug(
            TAG,
            "basicBeautyParamTimeUpdate: $effectCode, $effectOvoName, $effectParamName"
        )
        // ignoreParamValue is true here, so the key is just effectParamName. This overwrites the
        // start time for that param regardless of code or ovoName.
        markEffectStartUse(effectCode, effectOvoName, effectParamName, prefix, true)
    }

    /**
     * 基础美颜进度调整
     */
    internal fun setBasicBeautyProgress(effectOvoName: String, effectCode: Int, adjustValue: Float) {
        BeautyLog.logDebug(TAG, "[basicBeautySetProgress] $effectCode, $effectOvoName, $adjustValue")
        val m = mapOf(
            "adj_item_name" to effectOvoName.toReportName(),
            "adj_num" to adjustValue.toString(),
            "live_ste" to beautyEnv.hasLiveRepository(),
            "ver_type" to getVerType()
        )
        reportProvider.reportEvent("bty51002", "0019", m)
    }

    /**
     * 根据美颜参数名称, 标记记录本次使用时间
     */
    internal fun markEffectStartUse(
        paramValue: Int,
        ovoName: String,
        paramName: String,
        prefix: String,
        ignoreParamValue: Boolean
    ) {
        // Locking startTimes keeps key building and the write atomic with respect to
        // getAndClearUseTime, which locks the same object.
        synchronized(startTimes) {
            val key = buildEffectKey(ovoName, paramName, paramValue, ignoreParamValue)
            val currentTime = System.currentTimeMillis()
            // A missing mapping yields an empty name. It affects only the log line.
            val effect = getEffectMap()[prefix + paramName]?.name ?: ""
            startTimes[key] = currentTime
            BeautyLog.logInfo(TAG, "beautyEffectStartUse: [$key, $currentTime]-$effect")
        }
    }

    /** 滤镜特效 打点 */
    internal fun reportFilterEffectClick(effectId: Int?, effectOvoName: String) {
        // Unlike most events here, this one carries no ver_type.
        BeautyLog.logDebug(TAG, "filterEffectClick: $effectId, $effectOvoName")
        val m = mutableMapOf<String, String>()
            .also {
                it["adj_item_name"] = effectOvoName.toReportName()
                it["live_ste"] = beautyEnv.hasLiveRepository()
            }
        // A null effectId yields a null value, so the field is left out of the map.
        m.nullSafePutElement("adj_item_id" to effectId?.toString())
        reportProvider.reportEvent("bty51002", "0009", m)
    }

    /**
     * 根据美颜参数名称, 获取并清除之前记录的使用时间
     * @return 开始时间, 没有记录时为 0
     */
    internal fun getAndClearUseTime(
        paramValue: Int,
        ovoName: String,
        paramName: String,
        prefix: String,
        ignoreParamValue: Boolean
    ): Long {
        // The read and the remove happen under one lock, so only one of two concurrent cancels can
        // obtain the start time.
        synchronized(startTimes) {
            val key = buildEffectKey(ovoName, paramName, paramValue, ignoreParamValue)
            val effect = getEffectMap()[prefix + paramName]?.name ?: ""
            val startTime = startTimes[key]
            BeautyLog.logInfo(TAG, "getAndClearBeautyEffectUseTime: $key-$effect, value=$startTime")
            // The entry is removed even when absent, so each recorded start can be consumed at
            // most once.
            startTimes.remove(key)
            if (startTime == null) {
                BeautyLog.logDebug(
                    TAG, "[getAndClearBeautyEffectUseTime] " +
                            "ovoName:$ovoName, paramName:$paramName loss start time!"
                )
                return 0L
            }
            return startTime
        }
    }

    /** 返回打点版本类型 ver_type, "1" 或 "2" */
    internal fun getVerType(): String {
        // In Default mode the SDK flag decides: anything other than true gives "1". In other modes
        // newBeautyFlag true gives "1". So Default mode with the SDK flag true reports "2".
        return if (beautyEnv.config.beautyMode == BeautyMode.Default) {
            if (beautyEnv.provider.getFaceWhiteConfig().value != true) "1" else "2"
        } else {
            if (newBeautyFlag.value == true) "1" else "2"
        }
    }

    /** 获取特效参数名称前缀 */
    fun getBeautyVersionPrefix(): String {
        // "New_" requires both newBeautyFlag true and a mode other than Default, which matches the
        // Default short-circuit in cancelBasicBeauty.
        return if (newBeautyFlag.value == true && beautyEnv.config.beautyMode != BeautyMode.Default) {
            NEW_BEAUTY
        } else {
            DEFAULT_BEAUTY
        }
    }

    /**
     * Returns the lazily created shared map itself, not a copy, so the init coroutines and the
     * lookups here see the same instance.
     */
    fun getEffectMap(): ConcurrentHashMap<String, ServerEffect> = this.ovoParamNameMapping

    /**
     * 上报智能提示条点击事件
     *
     * @param clickType
     */
    fun reportIntelligentAlertClick(clickType: String) {
        // Reports the click type verbatim with no live or version fields.
        BeautyLog.logDebug(TAG, "reportIntelligentAlertClickEvent ${clickType}")
        val map = mutableMapOf<String, String>()
        map["click_butn_type"] = clickType
        reportProvider.reportEvent("bty51002", "0036", map)
    }

    /**
     * 上报智能美型操作事件
     *
     * @param operationType 操作类型
     * @param gender 性别
     * @param isCancel 是否是取消操作
     */
    fun reportIntelligentOperation(gender: String, operationType: String, isCancel: Boolean) {
        BeautyLog.logDebug(TAG, "reportIntelligentOperationEvent $gender, $operationType, $isCancel")
        val map = mutableMapOf<String, String>()
        map["butn_type"] = operationType
        map["sex"] = gender
        // event_type is "1" for a cancel and "2" otherwise.
        map["event_type"] = (if (isCancel) 1 else 2).toString()
        reportProvider.reportEvent("bty51002", "0037", map)
    }


    /**
     * 上报智能美型提示条保存按钮点击事件
     *
     * @param clickType 点击类型
     * @param isCancel 是否是取消操作
     */
    fun reportIntelligentSaveBtn(clickType: String, isCancel: Boolean) {
        BeautyLog.logDebug(TAG, "reportIntelligentSaveBtnEvent  $clickType, $isCancel")
        val map = mutableMapOf<String, String>()
        map["click_butn_type"] = clickType
        // Same event_type encoding as reportIntelligentOperation: "1" cancel, "2" otherwise.
        map["event_type"] = (if (isCancel) 1 else 2).toString()
        reportProvider.reportEvent("bty51002", "0038", map)
    }

    /**
     * 简单美颜
     * 应用时
     */
    internal fun applySimpleBeauty(effectOvoName: String, effectId: Int, effectValue: Float) {
        //美颜名称过滤: 名称含有该资源文字时, 统一上报该文字
        val ignoreName = ResourceUtils.getString(2131886939)
        // Any name containing the resource string is reported as that string alone. The unmodified
        // effectOvoName is still used for the start-time key and the callback.
        val reportOvoName = if (effectOvoName.contains(ignoreName)) ignoreName else effectOvoName
        BeautyLog.logDebug(
            TAG,
            "[simpleBeautyApply] $effectId, $effectOvoName, $reportOvoName, $effectValue， "
        )
        // Zero values are skipped except for the resource-named group, which is reported even at
        // zero.
        if (effectValue == 0f && reportOvoName != ignoreName) {
            BeautyLog.logDebug(
                TAG,
                "[simpleBeautyApply] effectName:$effectOvoName effectValue=0, ignore!"
            )
            return
        }
        val m = mapOf(
            "adj_item_id" to effectId.toString(),
            "adj_item_name" to reportOvoName.toReportName(),
            "adj_num" to effectValue.toString(),
            "live_ste" to beautyEnv.hasLiveRepository(),
            "ver_type" to getVerType()
        )
        reportProvider.reportEvent("bty51002", "0003", m)
        // The paramName is empty and the param value is not ignored, so the key is
        // "<effectId>_<effectOvoName>_". cancelSimpleBeauty rebuilds exactly this key.
        markEffectStartUse(effectId, effectOvoName, "", getBeautyVersionPrefix(), false)
        // The callback is optional. The type code 1 is used for simple beauty here and in
        // cancelSimpleBeauty.
        beautyEnv.store.getBeautyPanelState().getEffectApplyStatisticsCallback()
            ?.onEffectApply(1, effectId, effectOvoName, effectValue)
    }

    /**
     * 简单美颜取消时
     */
    internal fun cancelSimpleBeauty(
        lastUseValue: Float,
        effectId: Int,
        effectOvoName: String,
        forceBeautyVer: String?,
        shouldInLiving: Boolean
    ) {
        // An empty prefix only affects the logged effect name. The key matches the one stored by
        // applySimpleBeauty.
        val startTime = getAndClearUseTime(effectId, effectOvoName, "", "", false)
        if (startTime <= 0L) {
            BeautyLog.logDebug(TAG, "[simpleBeautyCancel] [$effectOvoName] startTime loss, ignore!")
            return
        }

        // The logged duration uses one clock read, and end_time below takes a later one, so the
        // two can differ by a few milliseconds.
        val useTime = (System.currentTimeMillis() - startTime) / 1000.0
        //如果名字含有"自定义"，统一转化为"自定义"
        val reportOvoName = if (effectOvoName.contains("自定义")) "自定义" else effectOvoName
        BeautyLog.logDebug(
            TAG,
            "[simpleBeautyCancel] $effectId, $effectOvoName, $reportOvoName$lastUseValue, useTime=$useTime s, " +
                    "forceBeautyVer:$forceBeautyVer, forceInLiving:$shouldInLiving"
        )
        // As in cancelBasicBeauty, shouldInLiving forces live_ste "1" and a non-empty
        // forceBeautyVer overrides ver_type.
        val m = mapOf(
            "adj_item_id" to effectId.toString(),
            "adj_item_name" to reportOvoName.toReportName(),
            "adj_num" to lastUseValue.toString(),
            "live_ste" to if (shouldInLiving) "1" else beautyEnv.hasLiveRepository(),
            "ver_type" to if (forceBeautyVer.isNullOrEmpty()) getVerType() else forceBeautyVer,
            "bgn_time" to startTime.toString(),
            "end_time" to System.currentTimeMillis().toString()
        )
        // The cancel callback fires only after a start time was found. An unmatched cancel returns
        // early and skips it.
        reportProvider.reportEvent("bty51002", "0033", m)
        // 通知特效统计回调
        beautyEnv.store.getBeautyPanelState().getEffectApplyStatisticsCallback()
            ?.onEffectCancel(1, effectId, effectOvoName, false)
    }

    /**
     * 简单美颜
     * 点击时
     */
    internal fun clickSimpleBeauty(effectTypeRaw: Int?, effectOvoName: String) {
        BeautyLog.logDebug(
            TAG,
            "[simpleBeautyClick] $effectTypeRaw, $effectOvoName ----------"
        )
        val m =
            mutableMapOf<String, String>()
                .also {
                    it["adj_item_name"] = effectOvoName.toReportName()
                    it["live_ste"] = beautyEnv.hasLiveRepository()
                    it["ver_type"] = getVerType()
                }
        // A null type is left out of the map instead of being reported.
        if (effectTypeRaw != null) {
            m["adj_item_id"] = effectTypeRaw.toString()
        }
        reportProvider.reportEvent("bty51002", "0002", m)
    }

    /**
     * 风格特效
     * 应用时
     * @param effectId 风格特效ID
     */
    internal fun applyStyleEffect(
        effectId: Int,
        effectOvoName: String,
        effectValue: Float,
        materialType: String,
        slideType: String
    ) {
        BeautyLog.logDebug(
            TAG,
            "styleEffectApply: $effectId, $effectOvoName, $effectValue$materialType, $slideType"
        )
        val m = mapOf(
            "adj_item_id" to effectId.toString(),
            "adj_item_name" to effectOvoName.toReportName(),
            "adj_num" to effectValue.toString(),
            "live_ste" to beautyEnv.hasLiveRepository(),
            "mtr_type" to materialType,
            "slide_type" to slideType
        )
        reportProvider.reportEvent("bty51002", "0007", m)
        // This stores a start time under "<effectId>_<effectOvoName>_". cancelStyleEffect takes
        // its start time from its caller and never reads or clears this entry.
        markEffectStartUse(effectId, effectOvoName, "", "", false)
        // 通知特效统计回调
        beautyEnv.store.getBeautyPanelState().getEffectApplyStatisticsCallback()
            ?.onEffectApply(2, effectId, effectOvoName, effectValue)
    }

    /**
     * 风格特效
     * 取消时
     */
    internal fun cancelStyleEffect(
        effectId: Int,
        effectOvoName: String,
        effectValue: Float,
        startTime: Long,
        shouldInLiving: Boolean,
        materialType: String,
        slideType: String
    ) {
        BeautyLog.logDebug(
            TAG,
            "styleEffectCancel: $effectId, $effectOvoName, $effectValue, $startTime, $shouldInLiving, $materialType, $slideType"
        )
        // bgn_time is the caller-supplied startTime, reported as given, including zero or negative
        // values.
        val m = mapOf(
            "adj_item_id" to effectId.toString(),
            "adj_item_name" to effectOvoName.toReportName(),
            "adj_num" to effectValue.toString(),
            "bgn_time" to startTime.toString(),
            "end_time" to System.currentTimeMillis().toString(),
            "live_ste" to if (shouldInLiving) "1" else beautyEnv.hasLiveRepository(),
            "mtr_type" to materialType,
            "slide_type" to slideType
        )
        reportProvider.reportEvent("bty51002", "0008", m)
        // 通知特效统计回调
        beautyEnv.store.getBeautyPanelState().getEffectApplyStatisticsCallback()
            ?.onEffectCancel(2, effectId, effectOvoName, false)
    }

    /**
     * 风格特效
     * 点击时
     */
    internal fun clickStyleEffect(effectId: Int?, effectOvoName: String, materialType: String) {
        // An empty name is reported as "none" so adj_item_name always carries a value.
        BeautyLog.logDebug(TAG, "styleEffectClick: $effectId, $effectOvoName, $materialType")
        //名称为空时上报 none
        val name = effectOvoName.ifEmpty { "none" }
        // Like the filter click, this event carries no ver_type, and a null effectId is left out
        // of the map.
        val m =
            mutableMapOf<String, String>()
                .also {
                    it["adj_item_name"] = name.toReportName()
                    it["live_ste"] = beautyEnv.hasLiveRepository()
                }
        m.nullSafePutElement("adj_item_id" to effectId?.toString())
        m.nullSafePutElement("mtr_type" to materialType)
        reportProvider.reportEvent("bty51002", "0006", m)
    }

    /**
     * 风格特效
     * 调节时
     * @param effectId       风格特效ID
     * @param adjustValue   调节值
     */
    internal fun setStyleEffectProgress(
        effectId: Int,
        effectOvoName: String,
        adjustValue: Float,
        materialType: String,
        slideType: String
    ) {
        BeautyLog.logDebug(
            TAG,
            "styleEffectSetProgress: $effectId, $effectOvoName, $adjustValue, $materialType, $slideType"
        )
        // Adjustment uses mtr_id and mtr_name in place of the adj_item_* keys that the apply and
        // cancel events use.
        val m = mapOf(
            "adj_num" to adjustValue.toString(),
            "live_ste" to beautyEnv.hasLiveRepository(),
            "mtr_id" to effectId.toString(),
            "mtr_name" to effectOvoName.toReportName(),
            "mtr_type" to materialType,
            "slide_type" to slideType
        )
        reportProvider.reportEvent("bty51002", "0027", m)
    }
}
