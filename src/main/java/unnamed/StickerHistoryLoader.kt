/*
 * History provider whose load only logs under the migration tag and always returns null, so
 * callers must handle a missing sticker list.
 */
package unnamed

import tv.athena.live.beauty.ui.business.effect.repo.history.StickerHistoryRepository

internal class StickerHistoryLoader(
    appId: Long,
    unReliableHistoryRepository: StickerHistoryRepository,
) : LivingHistoryProvider {
    class Empty

    override fun readOldVersionHistory(): StickerHistoryRepository.LivingHistoryStickerList? {
        BeautyLog.logInfo(TAG, "loadHistory: ")
        return null
    }

    companion object {
        const val TAG = "YYStickerHistoryMigration"
    }
}
