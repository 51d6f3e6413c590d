/*
 * Tracks when promotional effects start being shown so that a statistics event with start and end
 * times can be sent when they end. Server effect callbacks record a PromotionReportEntity (the
 * effect, the current time and the type) in one of three maps. Loading fills the entry map and
 * removal fills the dialog map, both keyed "promotion_effect_" plus the effect id. Updating fills
 * the cache map, keyed "promotion_cache_effect_" plus the id. onEffectError closes the dialog and
 * entry records for an id and reports each one it finds, getEffectState takes a cached record out
 * once, and reset empties the cache.
 */
package unnamed

import java.util.concurrent.ConcurrentHashMap

import tv.athena.live.beauty.core.api.IStatisticsReportProvider
import tv.athena.live.beauty.core.tempdata.ServerEffect

class PromotionEffectServiceImpl(private val component: BeautyManager) : ServerEffectListener {

    /**
     * Taken once from the component config at construction; every report in onEffectError goes
     * through it.
     */
    private val reportProvider: IStatisticsReportProvider = component.config.statisticsReportProvider

    /**
     * 推广效果对话框展示
     */
    private val dialogEffects = ConcurrentHashMap<String, PromotionReportEntity>()
    /**
     * Filled by onEffectLoaded with the same key format as dialogEffects, so one effect id
     * addresses both maps.
     */
    private val entryEffects = ConcurrentHashMap<String, PromotionReportEntity>()
    /**
     * Filled by onEffectUpdated, then read and removed one key at a time by getEffectState.
     */
    private val cacheEffects = ConcurrentHashMap<String, PromotionReportEntity>()

    override fun onEffectLoaded(serverEffect: ServerEffect?, type: String?) {
        serverEffect?.let {
            synchronized(entryEffects) {
                val key = "promotion_effect_" + it.id
                val time = System.currentTimeMillis()
                // A null type stores nothing and leaves any earlier record for this key in place.
                // A repeated load for the same id replaces the record, so the reported start time
                // becomes the time of the latest call.
                type?.let { type2 ->
                    val entity = PromotionReportEntity(it, time, type2)
                    entryEffects.put(key, entity)
                    BeautyLog.logInfo("PromotionEffectServiceImpl", "startEntryPromotionEffect: [$key, $time $entity $type]")
                } ?: run {
                    BeautyLog.logInfo("PromotionEffectServiceImpl", "startEntryPromotionEffect ignore type null")
                }
            }
            // The return limits the elvis branch below to a null serverEffect, whatever the block
            // evaluates to.
            return
        } ?: run {
            BeautyLog.logInfo("PromotionEffectServiceImpl", "startEntryPromotionEffect ignore serverEffect null")
        }

    }

    override fun onEffectUpdated(serverEffect: ServerEffect?, type: String?) {
        serverEffect?.let {
            synchronized(cacheEffects) {
                val key = "promotion_cache_effect_" + it.id
                val time = System.currentTimeMillis()
                type?.let { type2 ->
                    val entity = PromotionReportEntity(it, time, type2)
                    // Overwrites any earlier cached record for the id, so getEffectState sees only
                    // the latest update.
                    cacheEffects.put(key, entity)
                    BeautyLog.logInfo("PromotionEffectServiceImpl", "cacheEntryPromotionEffect: [$key, $time $entity $type]")
                } ?: run {
                    BeautyLog.logInfo("PromotionEffectServiceImpl", "cacheEntryPromotionEffect ignore type null")
                }
            }
            return
        } ?: run {
            BeautyLog.logInfo("PromotionEffectServiceImpl", "cacheEntryPromotionEffect ignore serverEffect null")
        }
    }

    override fun onEffectRemoved(serverEffect: ServerEffect?, type: String?) {
        serverEffect?.let {
            synchronized(dialogEffects) {
                val key = "promotion_effect_" + it.id
                val time = System.currentTimeMillis()
                type?.let { type2 ->
                    val entity = PromotionReportEntity(it, time, type2)
                    // The start time stored here is what the dialog report later sends as
                    // bgn_time.
                    dialogEffects.put(key, entity)
                    BeautyLog.logInfo("PromotionEffectServiceImpl", "startDialogPromotionEffect: [$key, $time $entity $type]")
                } ?: run {
                    BeautyLog.logInfo("PromotionEffectServiceImpl", "startDialogPromotionEffect ignore type null")
                }
            }
        } ?: run {
            BeautyLog.logInfo("PromotionEffectServiceImpl", "startDialogPromotionEffect ignore serverEffect null")
        }
    }

    override fun getEffectState(effectId: Int): PromotionReportEntity? {
        return synchronized(cacheEffects) {
            val key = "promotion_cache_effect_" + effectId
            val res = cacheEffects[key]
            BeautyLog.logDebug("PromotionEffectServiceImpl", "getCacheEntryPromotionEffect: $key, value=$res")
            // Removing on read makes the lookup one-shot: a second call for the same id returns
            // null until onEffectUpdated stores it again.
            cacheEffects.remove(key)
            res ?: run {
                BeautyLog.logDebug("PromotionEffectServiceImpl", "[getCacheEntryPromotionEffect] effect:$effectId")
                null
            }
        }
    }

    override fun reset() {
        BeautyLog.logDebug("PromotionEffectServiceImpl", "clearCacheEntryPromotionEffect")
        // Only the cache map is cleared; dialog and entry records stay until onEffectError removes
        // them.
        cacheEffects.clear()
    }

    /**
     * effectId is joined to the prefix as text, so it must equal the string form of the stored id,
     * for example "7" for an effect whose id is 7.
     */
    override fun onEffectError(effectId: String) {
        synchronized(dialogEffects) {
            val key = "promotion_effect_" + effectId
            // Removing before reporting means a second error for the same id finds nothing and
            // sends no second event.
            val reportEntity = dialogEffects.remove(key)
            BeautyLog.logInfo("PromotionEffectServiceImpl", "reportDialogPromotionEffectCancel: $key, reportEntity=$reportEntity")
            reportEntity?.let {
                val effect = reportEntity.serverEffect
                val type = reportEntity.type
                val curTime = System.currentTimeMillis()
                val startTime = reportEntity.startTime
                BeautyLog.logInfo(
                    "[statistics-report]",
                    "reportDialogPromotionEffectCancel type:$type,  curTime=$curTime s startTime=$startTime s effect=$effect"
                )
                // For example, a dialog recorded at 1000 ms and closed at 4000 ms sends bgn_time
                // "1000" and end_time "4000". The dialog event also carries butn_type "1" and
                // live_ste, which the entry event below leaves out.
                reportProvider.reportEvent(
                    "60134706",
                    "n2212",
                    mapOf(
                        "butn_type" to "1",
                        "spec_eft_mde_type" to type,	//效果包形态
                        "bgn_time" to startTime.toString(),	//开始展示时间
                        "end_time" to curTime.toString(),		//结束展示停留时间
                        "spec_eft_id" to effect.id.toString(),	//效果包id
                        "adj_item_name" to NameFormatter.formatName(effect.name),
                        "live_ste" to component.hasLiveRepository(), //是否在直播间
                    )
                )
            }
        }
        // The entry record is handled under its own lock, so an id with both a dialog and an entry
        // record sends two events.
        synchronized(entryEffects) {
            val key = "promotion_effect_" + effectId
            val reportEntity = entryEffects.remove(key)
            BeautyLog.logInfo("PromotionEffectServiceImpl", "reportEntryPromotionEffectCancel: $key, reportEntity=$reportEntity")
            reportEntity?.let {
                val effect = reportEntity.serverEffect
                val type = reportEntity.type
                val curTime = System.currentTimeMillis()
                val startTime = reportEntity.startTime
                BeautyLog.logInfo(
                    "[statistics-report]",
                    "reportEntryPromotionEffectCancel type:$type,  curTime=$curTime s startTime=$startTime s effect=$effect"
                )
                reportProvider.reportEvent(
                    "60134707",
                    "n2212",
                    mapOf(
                        "spec_eft_mde_type" to type,	//效果包形态
                        "bgn_time" to startTime.toString(),	//开始展示时间
                        "end_time" to curTime.toString(),		//结束展示停留时间
                        "spec_eft_id" to effect.id.toString(),	//效果包id
                        "adj_item_name" to NameFormatter.formatName(effect.name),
                    )
                )
            }
        }
    }

    class PromotionEffectServiceMarker
}
