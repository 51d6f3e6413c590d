/*
 * Sends statistics for applying and cancelling beauty effects through BeautyStatisticsReport.
 * Effects are dispatched by type: plain effects build a bty51002 event by hand and track their own
 * use time, while makeup and filter-plus-makeup effects go through the report's style-effect
 * methods with fixed category codes. Default parameters and face-shape effects find their report
 * entries in the report's effect map by a built key. Every path does nothing when the report is
 * null, and cancelling a plain effect reads the start time stored by its earlier apply.
 */
package unnamed

import tv.athena.live.beauty.component.beauty.statistics.BeautyStatisticsReport

object BeautyReportUtils {

    /**
     * For plain effects, isFilterOrMakeupBack forces the live flag to "1"; for the other types it
     * is passed on unchanged.
     */
    fun reportEffectCancel(effect: BeautyEffect, beautyReport: BeautyStatisticsReport?, isFilterOrMakeupBack: Boolean) {
        // The when covers every subtype of the sealed BeautyEffect, so a new subtype needs a
        // branch here and in reportEffectApply2.
        when (effect) {
            is BeautyEffect.CommonEffect -> {
                beautyReport?.let { report ->
                    val effectId = effect.effectId
                    val effectName = effect.name
                    val effectValue = effect.displayValue.value
                    val beautyEnv = report.beautyEnv

                    val endTime = System.currentTimeMillis()
                    // Reads and clears the start time stored by markEffectStartUse in
                    // reportEffectApply2. It uses the same id, name and empty category fields, and
                    // the arguments must match for the two calls to pair up.
                    val beginTime = beautyReport.getAndClearUseTime(paramValue = effectId,
                        ovoName = effectName,
                        paramName = "",
                        prefix = "",
                        ignoreParamValue = false)
                    // Logs the duration in seconds; for example, a begin of 10000 ms and an end of
                    // 12500 ms prints 2.5 s.
                    BeautyLog.logDebug("BeautyStatisticsReport", "filterEffectCancel: $effectId, $effectName$effectValue, useTime=${(endTime - beginTime) / 1000.0} s")

                    val isHasLiveRepo = if (isFilterOrMakeupBack) "1" else beautyEnv.hasLiveRepository()
                    // Uses event code 0011 for cancel, against 0010 for apply, with the same item
                    // fields plus begin and end times.
                    beautyReport.reportProvider.reportEvent("bty51002",
                        "0011",
                        mapOf(
                            "adj_item_id" to effectId.toString(), //美妆、滤镜、特效 对应的id编号
                            "adj_item_name" to NameFormatter.format(effectName), //美妆、滤镜、特效 对应的名称
                            "adj_num" to effectValue.toString(),
                            "bgn_time" to beginTime.toString(),
                            "end_time" to System.currentTimeMillis().toString(),
                            "live_ste" to isHasLiveRepo,
                        ))
                    // Passes the same first argument, 3, as the matching onEffectApply call.
                    beautyEnv.store.getBeautyPanelState().getEffectApplyStatisticsCallback()?.onEffectCancel(3,
                        effectId,
                        effectName,
                        false)
                }
            }

            is BeautyEffect.ExtendedEffect.FilterUpEffect -> {

                // Filter-plus-makeup effects produce two cancel reports with the same id and time.
                // The display value goes under category id 2, and the default value goes under
                // category id 1.
                beautyReport?.cancelStyleEffect(effectId = effect.effectId,
                    effectOvoName = effect.name,
                    effectValue = effect.displayValue.value,
                    startTime = effect.lastUpdateTime,
                    shouldInLiving = isFilterOrMakeupBack,
                    materialType = "1",
                    slideType = "2")

                beautyReport?.cancelStyleEffect(effectId = effect.effectId,
                    effectOvoName = effect.name,
                    effectValue = effect.defaultValueFlow.value,
                    startTime = effect.lastUpdateTime,
                    shouldInLiving = isFilterOrMakeupBack,
                    materialType = "1",
                    slideType = "1")

            }

            is BeautyEffect.ExtendedEffect.MakeUpEffectList -> {

                // Makeup effects report once, with category name 2 and the timestamp field as the
                // last update time.
                beautyReport?.cancelStyleEffect(effectId = effect.effectId,
                    effectOvoName = effect.name,
                    effectValue = effect.displayValue.value,
                    startTime = effect.timestamp,
                    shouldInLiving = isFilterOrMakeupBack,
                    materialType = "2",
                    slideType = "1")

            }
        }

    }

    /**
     * Mirrors reportEffectCancel with the same branches and category codes, but sends no timing
     * for style effects. Plain effects record a start time and notify the effect callback with the
     * display value.
     */
    fun reportEffectApply2(effect: BeautyEffect, beautyReport: BeautyStatisticsReport?) {
        when (effect) {
            is BeautyEffect.CommonEffect -> {
                beautyReport?.let { report ->
                    val effectId = effect.effectId
                    val effectName = effect.name
                    val effectValue = effect.displayValue.value
                    BeautyLog.logDebug("BeautyStatisticsReport", "filterEffectApply: $effectId, $effectName, $effectValue")
                    val data = mapOf(
                        "adj_item_id" to effectId.toString(), //美妆、滤镜、特效 对应的id编号
                        "adj_item_name" to NameFormatter.format(effectName), //美妆、滤镜、特效 对应的名称
                        "adj_num" to effectValue.toString(),
                        "live_ste" to beautyReport.beautyEnv.hasLiveRepository(), //是否在直播 否0 是1
                    )
                    report.reportProvider.reportEvent("bty51002", "0010", data)
                    // Stores the start time that reportEffectCancel later reads and clears using
                    // the same arguments.
                    report.markEffectStartUse(effectId, effectName, "", "", false)
                    beautyReport.beautyEnv.store.getBeautyPanelState().getEffectApplyStatisticsCallback()?.onEffectApply(
                        3,
                        effectId,
                        effectName,
                        effectValue)
                }
            }

            is BeautyEffect.ExtendedEffect.FilterUpEffect -> {
                beautyReport?.applyStyleEffect(effectId = effect.effectId,
                    effectOvoName = effect.name,
                    effectValue = effect.displayValue.value,
                    materialType = "1",
                    slideType = "2")

                beautyReport?.applyStyleEffect(effectId = effect.effectId,
                    effectOvoName = effect.name,
                    effectValue = effect.defaultValueFlow.value,
                    materialType = "1",
                    slideType = "1")
            }

            is BeautyEffect.ExtendedEffect.MakeUpEffectList -> {

                beautyReport?.applyStyleEffect(effectId = effect.effectId,
                    effectOvoName = effect.name,
                    effectValue = effect.displayValue.value,
                    materialType = "2",
                    slideType = "1")
            }
        }

    }

    /**
     * Reports one basic beauty parameter, looking up its entry under "Default_" plus paramName.
     * For example, paramName p gives the key Default_p, and a missing entry reports effect id 0.
     */
    fun reportDefaultEffect(effect: BeautyEffectParam,
                            beautyReport: BeautyStatisticsReport?,
                            isApply: Boolean,
                            isLivingApply: Boolean) {

        val effectKey = effect.paramName
        val mMapFaceBeautyEffect = beautyReport?.getEffectMap()
        val mCurrent = if (beautyReport != null && mMapFaceBeautyEffect != null) {
            mMapFaceBeautyEffect["Default_${effectKey}"]
        } else {
            null
        }
        // Apply sends isFilterApply as false; cancel sends the living-room flag instead.
        if (isApply) {
            beautyReport?.applyBasicBeauty(
                effectValue = effect.curValue,
                effectCode = mCurrent?.id ?: 0,
                effectOvoName = effect.name,
                effectParamName = effectKey.orEmpty(),
                ignoreParamValue = false,
            )
        } else {
            beautyReport?.cancelBasicBeauty(
                lastUseValue = effect.curValue,
                effectCode = mCurrent?.id ?: 0,
                effectOvoName = effect.name,
                effectParamName = effectKey.orEmpty(),
                shouldInLiving = isLivingApply,
            )
        }
    }

    /**
     * Reports a face-shape effect: first its mixed value as a whole, then each parameter that has
     * an entry in the effect map. Parameters without an entry are skipped.
     */
    fun reportFaceEffectApply(beautyReport: BeautyStatisticsReport?,
                              mCurFaceEffect: FaceEffect?,
                              isApply: Boolean,
                              isLivingRoom: Boolean,
                              logTAG: String
    ) {
        // A null face effect reports nothing and only logs a warning.
        mCurFaceEffect?.let { faceEffect ->
            val faceEffectId = faceEffect.effectId
            val faceEffectName = faceEffect.effectName
            val paramsFlow = faceEffect.paramsFlow
            // Prefix for the per-parameter keys; when it is null, the string template writes the
            // text null in front of each parameter name.
            val curSwitchOvoMappingPreKey = beautyReport?.getBeautyVersionPrefix()
            BeautyLog.logInfo("BeautyStatisticsReportContent${logTAG}",
                "------- reportEffectApply(脸型): " + "isApply=$isApply, " +
                        "id=${faceEffectId}, " +
                        "name=${faceEffectName}, " +
                        "forceInLiving:${isLivingRoom}" +
                        "paramSize=${paramsFlow.value.size} " +
                        "curSwitchOvoMappingPreKey:${curSwitchOvoMappingPreKey}--------")
            when (isApply) {
                true -> { // 应用
                    beautyReport?.applySimpleBeauty(
                        effectOvoName = faceEffectName,
                        effectId = faceEffectId,
                        effectValue = faceEffect.curMixedValue)

                    paramsFlow.value.forEach {
                        // 各项详细的脸型值上报
                        val mMapFaceBeautyEffect = beautyReport?.getEffectMap()

                        val mCurrent =
                            if (beautyReport != null && mMapFaceBeautyEffect != null) {
                                // The key is the prefix plus paramName; for example, prefix v2_
                                // and paramName p give v2_p.
                                val get = mMapFaceBeautyEffect["${curSwitchOvoMappingPreKey}${it.value.paramName}"]
                                get
                            } else {
                                null
                            }
                        // Unlike reportDefaultEffect, the id and name come from the map entry, and
                        // isFilterApply is true.
                        mCurrent?.let { current ->
                            beautyReport?.applyBasicBeauty(effectValue = it.value.curValue,
                                effectCode = current.id,
                                effectOvoName = current.name,
                                effectParamName = it.value.paramName,
                                ignoreParamValue = true)
                        }
                    }
                }

                false -> { // 取消
                    // The mixed value is passed as faceEffectKey, with no cancel value.
                    beautyReport?.cancelSimpleBeauty(lastUseValue = faceEffect.curMixedValue,
                        effectId = faceEffectId,
                        effectOvoName = faceEffectName,
                        forceBeautyVer = null,
                        shouldInLiving = isLivingRoom)

                    paramsFlow.value.forEach {
                        // 各项详细的脸型值上报
                        val mMapFaceBeautyEffect = beautyReport?.getEffectMap()

                        val mCurrent =
                            if (beautyReport != null && mMapFaceBeautyEffect != null) {
                                val get = mMapFaceBeautyEffect["${curSwitchOvoMappingPreKey}${it.value.paramName}"]
                                get
                            } else {
                                null
                            }
                        // Cancel uses the map entry's id and name and passes no current effect.
                        mCurrent?.let { current ->
                            beautyReport?.cancelBasicBeauty(
                                lastUseValue = it.value.curValue,
                                effectCode = current.id,
                                effectOvoName = current.name,
                                effectParamName = it.value.paramName,
                                shouldInLiving = isLivingRoom,
                                forceBeautyVer = null)
                        }
                    }
                }
            }
        } ?: BeautyLog.logWarn("BeautyStatisticsReportContent${logTAG}", "reportEffectApply: ignore, mCurFaceEffect is null")
    }
}
