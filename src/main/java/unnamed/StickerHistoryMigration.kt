/*
 * Migrates a living session's sticker history from an older stored format into
 * LivingHistoryStickerList. In the older format each sticker kind held one last sticker; in the
 * new one each kind holds a list. loadLivingHistory reads the JSON stored under a key built from
 * livingId and decodes it with Gson. It then wraps each present sticker in a one-element list and
 * clears its saved position through resetLocation.
 */
package unnamed

import com.google.gson.Gson
import tv.athena.live.beauty.ui.business.effect.data.StickerLocation
import tv.athena.live.beauty.ui.business.effect.repo.history.StickerHistoryRepository.HistoryImageSticker
import tv.athena.live.beauty.ui.business.effect.repo.history.StickerHistoryRepository.LivingHistoryStickerList
import tv.athena.live.beauty.ui.business.effect.repo.history.StickerHistoryRepository.LivingHistoryStickers

class StickerHistoryMigration(@JvmField val livingId: Long) : LivingHistoryProvider {
    companion object {
        @JvmStatic
        fun resetLocation(location: StickerLocation) {
            AppLog.d("BaiZhanHistoryMigration", "resetLocation $location")
            location.apply {
                centerX = null
                centerY = null
                leftX = null
                topY = null
                locationX = 0f
                locationY = 0f
            }
        }
    }

    override fun readOldVersionHistory(): LivingHistoryStickerList? {
        // A livingId of 42 reads key_sticker_history_living_42; a missing value becomes an empty
        // string and so yields null below.
        val json =
            SharedPrefsUtils.getDefaultPreferences().getString("key_sticker_history_living_$livingId", "")
                ?: ""
        return when {
            // The format is detected by substring, so stored text matching none of the three field
            // names returns null.
            json.contains("lastImageSticker") || json.contains("lastTextSticker") || json.contains("lastMultiTextSticker") -> {
                val result = LivingHistoryStickerList()
                val decodeHistory =
                    Gson().fromJson(json, LivingHistoryStickers::class.java)
                AppLog.d("BaiZhanHistoryMigration", "get sticker history last version, result=$decodeHistory")
                // The image sticker is rebuilt with a new StickerLocation instead of keeping its
                // old one.
                decodeHistory.lastImageSticker?.also { image ->
                    result.lastImageListStickers = arrayListOf(
                        HistoryImageSticker(
                            image.effectId,
                            image.name,
                            image.localDir,
                            StickerLocation(),
                            image.startTime
                        )
                    )
                }
                decodeHistory.lastTextSticker?.also { text ->
                    resetLocation(text.getHistoryLocation())
                    result.lastTextSListStickers = arrayListOf(text)
                }
                decodeHistory.lastMultiTextSticker?.also { multiText ->
                    multiText.location?.also { resetLocation(it) }
                    result.lastMultiTextListStickers = arrayListOf(multiText)
                }
                AppLog.d("BaiZhanHistoryMigration", "get sticker history final data=$result")
                result
            }
            else -> null
        }

    }
}
