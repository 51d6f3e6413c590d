/*
 * Reports when an emoji effect is applied or cancelled, as event "bty51003" with IDs "0003" and
 * "0004". Apply stores a start time in `pendingEvents` under an "id_name" key. Cancel takes that
 * time out again to report start and end. Both paths build the same type, level and state fields
 * and notify the apply-statistics callback with type 5. They also tell the promotion reporter, and
 * log an error when there is none.
 */
package unnamed

/**
 * Parameter keys of the reported event map.
 */
private const val ADJ_ITEM_ID = "adj_item_id"
private const val ADJ_ITEM_NAME = "adj_item_name"
private const val LIVE_STE = "live_ste"
private const val SPEC_EFT_TYPE = "spec_eft_type"
private const val SPEC_EFT_STE = "spec_eft_ste"
private const val START_TIME = "bgn_time"
private const val END_TIME = "end_time"
private const val LVL = "lvl"

/**
 * Effect type codes and effect state codes sent as string values.
 */
private const val EFFECT_TYPE_TIME: String = "1"
private const val EFFECT_TYPE_TEMPORARY: String = "2"
private const val EFFECT_STATE_NORMAL: String = "1"
private const val EFFECT_STATE_LOCK: String = "2"
private const val EFFECT_STATE_NO_SUITABLE_ID: String = "3"
private const val EFFECT_STATE_FOLLOW: String = "4"

/**
 * Effects without a level-limit requirement are always "1". For level-limited effects, limit type
 * 1 maps to "3", 2 to "2" and 3 to "4". Any other type is logged and falls back to "1".
 */
private fun EmojiEffect.resolveEffectState() : String {
    return if (serverEffect.isLevelLimitRequireType()) {
        when (val levelLimitType = serverEffect.getLevelLimitType()) {
            1 -> EFFECT_STATE_NO_SUITABLE_ID
            2 -> EFFECT_STATE_LOCK
            3 -> EFFECT_STATE_FOLLOW
            else -> {
                BeautyLog.logError("EmojiEffect", "reportApplyEffectStart error " +
                        "levelLimitType=$levelLimitType id=$id")
                EFFECT_STATE_NORMAL
            }
        }
    } else {
        EFFECT_STATE_NORMAL
    }
}

/**
 * 特效应用统计, [ndid] BTY51003, [eventId] 0003
 */
internal fun EmojiEffect.reportEffectApply(statisticsReporter2: EmojiStatisticsReporter?) {
    // The type is "1" for effects that require a time-based level limit and "2" otherwise.
    val effectType = if (serverEffect.isLevelLimitTimeRequireType()) EFFECT_TYPE_TIME else EFFECT_TYPE_TEMPORARY
    val effectLevel = serverEffect.getMinRequireLevel()
    val effectState = resolveEffectState()
    // Without a reporter nothing is sent, no start time is stored and no callback runs.
    statisticsReporter2 ?: return
    val id = this@reportEffectApply.id
    val name = this@reportEffectApply.name
    BeautyLog.logInfo(
        "[statistics-report]",
        "emojiEffectApply: $id, $name efffectType=$effectType effectLevel=$effectLevel effectState=$effectState"
    )
    statisticsReporter2.reporter.reportEvent("bty51003","0003", mapOf(
        ADJ_ITEM_ID to id.toString(),
        ADJ_ITEM_NAME to name.toReportName(),
        LIVE_STE to statisticsReporter2.context.hasLiveRepository(),
        SPEC_EFT_TYPE to effectType,
        SPEC_EFT_STE to effectState,
        LVL to effectLevel
    ))
    // 标记特效开始应用的时间
    synchronized(statisticsReporter2.pendingEvents) {
        // The key joins id and name, so id 12 with name "cat" gives "12_cat". Cancel must build
        // the same key to find the start time.
        val key = "${id}_${name}"
        val startTime = System.currentTimeMillis()
        // A second apply before cancel overwrites the earlier start time.
        statisticsReporter2.pendingEvents[key] = startTime
        BeautyLog.logDebug("EffectStatisticsReport", "beautyEffectStartUse: [$key, $startTime]")
    }
    statisticsReporter2.context.store.getBeautyPanelState().getEffectApplyStatisticsCallback()?.onEffectApply(
        5,
        id, name, null)
    // The promotion entity for this effect id, if any, is told the effect loaded.
    statisticsReporter2.context.store.getTrackingHelper()?.also { callback ->
        callback.getEffectState(id)?.let { reportEntity ->
            BeautyLog.logDebug("EffectStatisticsReport", "handleStartPromotionEffectReport effectId=$id " +
                    "promotionReportEntity=$reportEntity")
            callback.onEffectLoaded(reportEntity.serverEffect, reportEntity.type)
        }
    } ?: BeautyLog.logError("EffectStatisticsReport", "handleStartPromotionEffectReport error")
}

/**
 * [ndid] BTY51003, [eventId] 0004
 */
internal fun reportEffectCancel(
    emojiEffect: EmojiEffect,
    statisticsReporter2: EmojiStatisticsReporter?,
    isLiveMode: Boolean,
    success: Boolean
) {
    val effectType = if (emojiEffect.serverEffect.isLevelLimitTimeRequireType()) EFFECT_TYPE_TIME else EFFECT_TYPE_TEMPORARY
    val effectLevel = emojiEffect.serverEffect.getMinRequireLevel()
    val effectState = emojiEffect.resolveEffectState()
    statisticsReporter2 ?: return
    val id = emojiEffect.id
    val name = emojiEffect.name
    val currentTime = System.currentTimeMillis()
    // 取出并清除特效开始应用的时间
    val startTime = synchronized(statisticsReporter2.pendingEvents) {
        val key = "${id}_${name}"
        val value = statisticsReporter2.pendingEvents[key] as Long?
        BeautyLog.logDebug("EffectStatisticsReport", "getAndClearBeautyEffectUseTime: $key, value=$value")
        statisticsReporter2.pendingEvents.remove(key)
        if (value == null) {
            BeautyLog.logError("EffectStatisticsReport",
                "[getAndClearBeautyEffectUseTime] ovoName:$name, ovoId:$id loss start time!")
            0L
        } else {
            value
        }
    }
    BeautyLog.logInfo("[statistics-report]", "emojiEffectCancel: ${emojiEffect.id}, " +
            "${emojiEffect.name}, useTime=${(currentTime - startTime) / 1000.0} s" +
            " efffectType=$effectType effectLevel=$effectLevel effectState=$effectState")
    // In live mode the live state is always "1". Otherwise it comes from `hasLiveRepository`.
    val liveState = if (isLiveMode) EFFECT_STATE_NORMAL else statisticsReporter2.context.hasLiveRepository()
    statisticsReporter2.reporter.reportEvent("bty51003","0004", mapOf(
        ADJ_ITEM_ID to id.toString(),
        ADJ_ITEM_NAME to name.toReportName(),
        START_TIME to startTime.toString(),
        END_TIME to System.currentTimeMillis().toString(),
        LIVE_STE to liveState,
        SPEC_EFT_TYPE to effectType,
        SPEC_EFT_STE to effectState,
        LVL to effectLevel
    ))
    statisticsReporter2.context.store.getBeautyPanelState().getEffectApplyStatisticsCallback()?.onEffectCancel(
        5, id, name, success)
    // Every cancel passes the id as a string to the promotion reporter's `onEffectError`.
    statisticsReporter2.context.store.getTrackingHelper()?.let { it.onEffectError(id.toString()) } ?: BeautyLog.logError("EffectStatisticsReport", "handleFinishPromotionEffectReport error")
}

/** The emoji repository reports through this name, with the effect as first argument. */
internal object EffectStatisticsReport {
    fun reportEffectApply(effect: EmojiEffect, statisticsReporter2: EmojiStatisticsReporter?) =
        effect.reportEffectApply(statisticsReporter2)

    fun reportEffectCancel(effect: EmojiEffect, statisticsReporter2: EmojiStatisticsReporter?, isLiveMode: Boolean, success: Boolean) =
        unnamed.reportEffectCancel(effect, statisticsReporter2, isLiveMode, success)
}
