/*
 * Reports statistics for green-screen matting background resources. Applying an effect sends the
 * apply event and stores its start time in entryEffects under an "id_name" key. Cancelling removes
 * that key and the effect's entry in cacheEffects, computes usage durations and sends the duration
 * event. So an apply must come before its cancel. Both maps are locked while they are written.
 */
package unnamed

/**
 * 绿幕抠图背景资源统计上报
 */
object MattingStatistics {
    private const val TAG = "MattingStatisticsReport"

    /**
     * 背景资源取消事件
     */
    fun reportBgResEffectCancel(
        effect: MattingEffect,
        reporter: MattingStatisticsReporter?,
        isLive: Boolean
    ) {
        // A null reporter means nothing is reported and neither map is touched.
        reporter ?: return

        val effectId = effect.effectId
        val effectName = effect.name
        val currentTime = System.currentTimeMillis()
        // 读取并清除背景资源开始使用时间
        val startTime = run {
            // The key is removed whether or not it held a value. A missing start time becomes 0L,
            // which the check below treats as lost.
            synchronized(reporter.entryEffects) {
                val key = "${effectId}_${effectName}"
                val value = reporter.entryEffects[key] as Long?
                BeautyLog.logDebug(
                    TAG,
                    "getAndClearMattingBgResEffectUseTime: $key, value=$value"
                )
                reporter.entryEffects.remove(key)
                value ?: let {
                    BeautyLog.logDebug(
                        TAG,
                        "[getAndClearMattingBgResEffectUseTime] ovoName:$effectName, ovoId:$effectId loss start time!"
                    )
                    0L
                }
            }
        }
        // Seconds as a fraction, for example a start 1000 ms before now gives 1.0.
        val useTime =
            ((currentTime - startTime).toDouble() / 1000)
        val greenMattingStatus = reporter.getGreenMattingOpenState()
        // When this returns, the start key is already gone but cacheEffects is left untouched, so
        // a repeated cancel for the same effect also stops here.
        if (startTime <= 0) {
            BeautyLog.logDebug(
                TAG,
                "mattingBgResEffectCancel: $effectName startTime loss, ignore!"
            )
            return
        }

        var localPeiBoTime = 0L
        val greenMattingStatisticInfo =
            // 读取并清除绿幕抠图统计信息
            synchronized(reporter.cacheEffects) {
                val value = reporter.cacheEffects[effectId.toString()]
                BeautyLog.logInfo(
                    TAG,
                    "getAndClearMattingBgResEffectUseTime: $effectId, value=$value"
                )
                reporter.cacheEffects.remove(effectId.toString()) as GreenMattingStatisticInfo?
            }

        // 累积绿幕抠图使用的秒数
        greenMattingStatisticInfo?.let {
            // The stored total plus whole seconds of a session still running (curStartTime > 0).
            // For example, totalUseTime 30 with curStartTime 10 500 ms ago gives 40, because the
            // division truncates.
            localPeiBoTime = it.totalUseTime + if (it.curStartTime > 0) {
                (currentTime - it.curStartTime) / 1000
            } else 0L
        }

        BeautyLog.logInfo(
            TAG,
            "mattingBgResEffectCancel: $effectId, $effectName, useTime=$useTime " +
                    "s, startTime=$startTime" +
                    " greenMattingStatisticInfo=$greenMattingStatisticInfo totalGreenMattingTime=$localPeiBoTime"
        )
        // 直播状态
        val liveState = if (isLive) {
            "1" //1-直播
        } else {
            // Reached only when isLive is false. A true isLive forces "1" regardless of component
            // state.
            reporter.component.hasLiveRepository()
        }

        // 上报一次 60134128 绿幕抠图背景资源使用时长
        reporter.reportProvider.reportEvent(
            eventId = "60134128",
            label = "n2212",
            properties = mapOf(
                "mtr_id" to effectId.toString(),
                "mtr_name" to NameFormatter.format(effectName),
                "bgn_time" to startTime.toString(),
                "end_time" to System.currentTimeMillis().toString(),
                "live_ste" to liveState,
                "swth_ste" to greenMattingStatus.toString(),
                "func_eft_dr" to localPeiBoTime.toString(),
            )
        )
        // When getPromotionStateService() yields null, onEffectError is skipped and a debug line
        // is logged instead.
        reporter.component.store.getTrackingHelper()?.onEffectError(
            effectId.toString()
        ) ?: BeautyLog.logDebug(
            TAG,
            "getPromotionStateService error"
        )
    }

    /**
     * 背景资源使用事件
     */
    fun reportBgResEffectApply(
        effect: MattingEffect,
        reporter: MattingStatisticsReporter?
    ) {
        // With no reporter, no start time is recorded, so a later cancel finds none and reports
        // nothing.
        reporter ?: return

        val effectId = effect.effectId
        val effectName = effect.name
        // Read only for the log line below, without taking the cacheEffects lock.
        val greenMattingStatisticInfo = reporter.cacheEffects[effectId.toString()]
        BeautyLog.logInfo(
            TAG,
            "mattingBgResEffectApply: $effectId, $effectName, isLive=" +
                    "${reporter.component.hasLiveRepository()}  " +
                    "greenMattingStatisticInfo=$greenMattingStatisticInfo"
        )
        val mattingStatus = reporter.getGreenMattingOpenState()
        // 上报一次 60134127 绿幕抠图背景资源使用
        reporter.reportProvider.reportEvent(
            eventId = "60134127",
            label = "n2212",
            properties = mapOf(
                "mtr_id" to effectId.toString(),
                "mtr_name" to NameFormatter.format(effectName),
                "live_ste" to reporter.component.hasLiveRepository(),
                "swth_ste" to mattingStatus.toString(),
            )
        )
        // 记录背景资源开始使用时间
        synchronized(reporter.entryEffects) {
            // This is the same key that cancel removes. A repeated apply overwrites the earlier
            // start time.
            val key = "${effectId}_${effectName}"
            val currentTime = System.currentTimeMillis()
            reporter.entryEffects[key] = currentTime
            BeautyLog.logInfo(
                TAG,
                "mattingBgResEffectStartUse: [$key, $currentTime]"
            )
        }
    }

    /**
     * 背景资源使用场景上报
     */
    fun reportBgResEffect(
        reporter: MattingStatisticsReporter?,
        effect: MattingEffect?,
        isApply: Boolean,
        isLive: Boolean
    ) {
        // A null effect does nothing. In both branches the effect's timestamp is set to the
        // current time before dispatch.
        effect ?: return

        if (isApply) {
            // 应用底部背景资源
            effect.timestamp = System.currentTimeMillis().toString()
            MattingStatistics.reportBgResEffectApply(effect, reporter)
        } else {
            // 取消底部背景资源
            effect.timestamp = System.currentTimeMillis().toString()
            MattingStatistics.reportBgResEffectCancel(effect, reporter, isLive)
        }
    }
}
