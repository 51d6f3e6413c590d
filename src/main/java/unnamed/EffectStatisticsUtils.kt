package unnamed

import tv.athena.live.beauty.component.beauty.statistics.BeautyStatisticsReport

/** Closes an effect's use statistics when it is cleared: the cancel report of BeautyReportUtils. */
object EffectStatisticsUtils {
    fun updateEffectStatistics(effect: BeautyEffect, beautyReport: BeautyStatisticsReport?, isFilterOrMakeupBack: Boolean) =
        BeautyReportUtils.reportEffectCancel(effect, beautyReport, isFilterOrMakeupBack)
}
