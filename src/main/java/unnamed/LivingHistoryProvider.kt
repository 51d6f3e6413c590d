/*
 * A source of the sticker history saved by an older app version, read once for migration.
 */
package unnamed

import tv.athena.live.beauty.ui.business.effect.repo.history.StickerHistoryRepository

interface LivingHistoryProvider {
    fun readOldVersionHistory(): StickerHistoryRepository.LivingHistoryStickerList?
}
