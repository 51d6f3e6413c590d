/*
 * Keeps the report provider read once from the beauty manager's config at construction. It also
 * holds two concurrent maps, one for selected-category data and one for the promotion report entries
 * (keyed "promotion_<id>"), that can be shared across threads.
 */
package unnamed

import java.util.concurrent.ConcurrentHashMap
import tv.athena.live.beauty.core.api.IStatisticsReportProvider

/**
 * 统计上报工具类
 */
class PromotionStatisticsReport(beautyManager: BeautyManager) {
    /** 统计上报提供者 */
    val reportProvider: IStatisticsReportProvider = beautyManager.config.statisticsReportProvider

    val selectCategoryInfo: ConcurrentHashMap<Any, Any> = ConcurrentHashMap()

    val reportEntities = ConcurrentHashMap<String, PromotionReportEntity>()

    companion object
}
