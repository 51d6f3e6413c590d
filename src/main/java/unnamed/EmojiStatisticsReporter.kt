/*
 * Reports statistics events through the provider from the manager's config. Each emoji click is
 * logged, then sent with its extra parameters.
 */
package unnamed

import tv.athena.live.beauty.core.api.IStatisticsReportProvider
import java.util.concurrent.ConcurrentHashMap

class EmojiStatisticsReporter(val context: BeautyManager) {
    val reporter: IStatisticsReportProvider = context.config.statisticsReportProvider
    val pendingEvents = ConcurrentHashMap<Any, Any>()


    fun reportEmojiClick(type: Int?, effectId: String) {
        BeautyLog.logDebug("[statistics-report]", "emojiEffectClick: $type, $effectId")
        val extParams = mutableMapOf<String, String>(
            "adj_item_name" to NameFormatter.formatName(effectId),
            "live_ste" to context.hasLiveRepository(),
        )
        // type is nullable, so a null type is sent as the text "null".
        NameFormatter.addPair(extParams, "adj_item_id" to type.toString())
        reporter.reportEvent("bty51003", "0002", extParams)
    }

    companion object

}
