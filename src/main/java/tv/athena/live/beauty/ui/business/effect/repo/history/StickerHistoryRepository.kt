/*
 * Stores two kinds of sticker history per beauty id in the default shared preferences: a map from
 * effect id to the sticker's last text, and lists of the image, text and multi-text stickers in
 * use. reloadHistory runs from init and again on every id change. It picks online or offline keys
 * by the store's offline flag, parses the JSON with Gson and falls back to empty objects when
 * nothing usable is stored. When the parsed living history is empty, it copies in whatever
 * historySource returns from readOldVersionHistory. updateHistoryText and removeHistoryText edit
 * the in-memory text map and write it back whole, and the companion builders turn sticker holders
 * into the history types.
 */
package tv.athena.live.beauty.ui.business.effect.repo.history

import androidx.annotation.Keep
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.ui.business.effect.data.StickerLocation
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.textcolor.StickerTextColor
import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.SharedPrefsUtils
import unnamed.StickerHistoryLoader
import unnamed.StickerHistoryMigration
import unnamed.StickerItem

/**
 * One instance follows one beauty id at a time; beautyId, historySource, historyText and
 * livingHistory are all reassigned together by reloadHistory.
 */
class StickerHistoryRepository(initialBeautyId: Long, val beautyComponent: BeautyManager) {

    /**
     * Holds at most one sticker per kind, unlike LivingHistoryStickerList, which is the shape
     * reloadHistory parses.
     */
    @Keep
    data class LivingHistoryStickers(
        var lastImageSticker: HistoryTextSticker? = null,
        var lastTextSticker: HistoryTextSticker? = null,
        var lastMultiTextSticker: HistoryMultiTextSticker? = null
    )

    /**
     * Gson shape of the JSON stored under key_sticker_history_living_<id> or its offline twin; a
     * list is null when the JSON omits it.
     */
    @Keep
    data class LivingHistoryStickerList(
        var lastImageListStickers: List<HistoryImageSticker>? = null,
        var lastTextSListStickers: List<HistoryTextSticker>? = null,
        var lastMultiTextListStickers: List<HistoryMultiTextSticker>? = null
    ) {

        /**
         * True only when all three lists are null or empty; for example, one image sticker and two
         * null lists give false, which skips the old-history copy in reloadHistory.
         */
        val isEmpty: Boolean
            get() = (lastImageListStickers == null || lastImageListStickers?.isEmpty() == true)
                && (lastTextSListStickers == null || lastTextSListStickers?.isEmpty() == true)
                && (lastMultiTextListStickers == null || lastMultiTextListStickers?.isEmpty() == true)
    }

    /**
     * Serialized whole by Gson under the field name historyMap, so the stored JSON has the form
     * {"historyMap":{"<effectId>":"<text>"}}.
     */
    @Keep
    data class StickerHistoryText(private var historyMap: MutableMap<String, String>?) {

        // Creates the map lazily, Gson may leave the field null
        fun getHistoryMap(): MutableMap<String, String> {
            return historyMap ?: mutableMapOf<String, String>().also { historyMap = it }
        }

        /**
         * Removing an effect id that has no entry leaves the map unchanged.
         */
        fun delHistoryText(effectId: String) {
            getHistoryMap().remove(effectId)
        }

        /**
         * Replaces any earlier text for the same effect id.
         */
        fun setHistoryText(effectId: String, text: String) {
            getHistoryMap()[effectId] = text
        }
    }

    /**
     * Every key getter below embeds this value, so it must be updated before any key is read for a
     * new id.
     */
    private var beautyId: Long = initialBeautyId

    private val liveBeautyConfig = beautyComponent.config

    /**
     * Chosen by beauty mode: Default gets StickerHistoryMigration, and any other mode gets
     * StickerHistoryLoader; reloadHistory rebuilds it with each new id.
     */
    private var historySource =
        if (liveBeautyConfig.beautyMode == BeautyMode.Default) {
            StickerHistoryMigration(beautyId)
        } else {
            StickerHistoryLoader(beautyId, this)
        }

    /**
     * Empty placeholders that reloadHistory replaces during init.
     */
    private var livingHistory = LivingHistoryStickerList()

    private var historyText = StickerHistoryText(mutableMapOf())

    /**
     * Re-read on every access, so the online or offline key is decided again at each read and
     * write.
     */
    private val isBeautyDataOfflineMode
        get() = beautyComponent.store.isBeautyDataOfflineMode()

    /**
     * For beautyId 42 this is key_sticker_history_text_42.
     */
    private val historyTextKey
        get() = "key_sticker_history_text_$beautyId"

    /**
     * For beautyId 42 this is key_offline_sticker_history_text_42.
     */
    private val offlineHistoryTextKey
        get() = "key_offline_sticker_history_text_$beautyId"

    /**
     * Runs after the property initializers above, so liveBeautyConfig and
     * historySource already exist when reloadHistory is called.
     */
    init {
        BeautyLog.logInfo(TAG, "liveBeautyConfig=${liveBeautyConfig}")
        reloadHistory(initialBeautyId)
    }

    /**
     * The stickers currently applied (image stickers, text stickers); the render repository that
     * owns this history sets it. saveHistory writes what it returns.
     */
    var currentStickers: (() -> Pair<List<StickerItem.ImageSticker>, List<StickerItem.TextSticker>>)? = null

    /**
     * 保存当前使用的贴纸（含位置）为最近使用记录，下次恢复；按离线/在线模式写到对应 key
     */
    fun saveHistory() {
        val (images, texts) = currentStickers?.invoke() ?: return
        livingHistory = LivingHistoryStickerList(
            images.map {
                HistoryImageSticker(it.effectId, it.name, it.getLocalDir(), it.getLocation(), it.startTime.toLongOrNull() ?: 0L)
            },
            texts.mapNotNull { buildTextSticker(it) },
            texts.filterIsInstance<StickerItem.TextSticker.MultiTextSticker>().map { buildMultiTextSticker(it) }
        )
        val key = if (isBeautyDataOfflineMode) "key_offline_sticker_history_living_$beautyId" else "key_sticker_history_living_$beautyId"
        val json = Gson().toJson(livingHistory)
        BeautyLog.logInfo(TAG, "[saveHistory] key=$key, value=$json")
        SharedPrefsUtils.getDefaultPreferences().edit().putString(key, json).apply()
    }

    /**
     * Returns an empty string when the effect id has no saved text.
     */
    fun getHistoryText(effectId: String): String {
        return historyText.getHistoryMap()[effectId].orEmpty().also {
            BeautyLog.logInfo(TAG, "[getHistoryText] effectId=$effectId, text=$it")
        }
    }

    fun removeHistoryText(effectId: String) {
        try {
            historyText.delHistoryText(effectId)
            // The whole map is serialized, not only the removed entry.
            val json = Gson().toJson(historyText)
            // The key follows the offline flag at the moment of the write.
            val key = if (isBeautyDataOfflineMode) offlineHistoryTextKey else historyTextKey
            BeautyLog.logInfo(
                TAG,
                "[removeHistoryText] effectId=$effectId, isBeautyDataOfflineMode=$isBeautyDataOfflineMode, key=$key , json=$json"
            )
            // apply() updates the in-memory preferences right away and writes to disk in the
            // background.
            SharedPrefsUtils.getDefaultPreferences().edit().putString(key, json).apply()
        } catch (ex: Exception) {
            BeautyLog.logErrorWithThrowable(TAG, "[removeHistoryText] save error", ex)
        }
    }

    fun updateHistoryText(effectId: String, text: String) {
        try {
            // The in-memory change comes first, so a failed save still leaves the new text
            // readable through getHistoryText.
            historyText.setHistoryText(effectId, text)
            val json = Gson().toJson(historyText)
            val key = if (isBeautyDataOfflineMode) offlineHistoryTextKey else historyTextKey
            BeautyLog.logInfo(
                TAG,
                "[updateHistoryText] effectId=$effectId, isBeautyDataOfflineMode=$isBeautyDataOfflineMode, key=$key, json=$json"
            )
            SharedPrefsUtils.getDefaultPreferences().edit().putString(key, json).apply()
        } catch (ex: Exception) {
            BeautyLog.logErrorWithThrowable(TAG, "[updateHistoryText] save error", ex)
        }
    }

    /**
     * Reloads the sticker text history and the living sticker history for [newBeautyId].
     */
    fun reloadHistory(newBeautyId: Long) {
        // beautyId changes first because historySource and every key string below depend on it.
        BeautyLog.logInfo(TAG, "reloadHistory: $newBeautyId, old=$beautyId")
        beautyId = newBeautyId
        historySource =
            if (liveBeautyConfig.beautyMode == BeautyMode.Default) {
                StickerHistoryMigration(beautyId)
            } else {
                StickerHistoryLoader(beautyId, this)
            }
        // The offline key is read with a null default, so a missing offline entry can be told
        // apart from a stored empty string.
        val historyTextStr = if (isBeautyDataOfflineMode) {
            // 取离线状态缓存的贴纸编辑文字
            var offlineHistoryTextStr = SharedPrefsUtils.getDefaultPreferences()
                .getString(offlineHistoryTextKey, null)
            // 如果取不到值，说明还未执行缓存操作，使用当前正在使用的（在线）贴纸历史值同步一份
            if (offlineHistoryTextStr == null) {
                // With no online entry either, the default "" is copied, which still fills the
                // offline key so later reloads stop copying.
                val onlineHistoryTextStr = SharedPrefsUtils.getDefaultPreferences()
                    .getString(historyTextKey, "")
                BeautyLog.logWarn(
                    TAG,
                    "[loadHistoryData] no offline data, use online last:$onlineHistoryTextStr"
                )
                offlineHistoryTextStr = onlineHistoryTextStr
                SharedPrefsUtils.getDefaultPreferences().edit()
                    .putString(offlineHistoryTextKey, offlineHistoryTextStr).apply()
            }
            offlineHistoryTextStr
        } else {
            // The online branch uses "" as the default, so a missing key reaches the parse step as
            // an empty string.
            SharedPrefsUtils.getDefaultPreferences().getString(historyTextKey, "")
        }

        // A null or empty string skips parsing, and a parse error yields null; both end in a new
        // empty StickerHistoryText.
        historyText = historyTextStr?.takeIf { it.isNotEmpty() }?.run {
            try {
                // If the JSON has no historyMap field, the field stays null and getHistoryMap
                // creates the map later.
                val stickerHistoryText =
                    Gson().fromJson(historyTextStr, StickerHistoryText::class.java)
                BeautyLog.logInfo(
                    TAG,
                    "get sticker history text , key=${if (isBeautyDataOfflineMode) offlineHistoryTextKey else historyTextKey} , value=$historyTextStr,  result=$stickerHistoryText"
                )
                stickerHistoryText
            } catch (e: Exception) {
                BeautyLog.logErrorWithThrowable(TAG, "get sticker history text error", e)
                null
            }
        } ?: StickerHistoryText(mutableMapOf())

        BeautyLog.logInfo(TAG, "[loadLivingHistoryData] isBeautyDataOfflineMode:$isBeautyDataOfflineMode")

        // 取离线状态缓存的贴纸值
        val historyLivingStrValue = if (isBeautyDataOfflineMode) {
            // Same copy-once pattern as the text history: on the first offline read, the online
            // value, or "" when it is missing, is stored under the offline key.
            var offlineHistoryLivingStr = SharedPrefsUtils.getDefaultPreferences()
                .getString("key_offline_sticker_history_living_$beautyId", null)
            if (offlineHistoryLivingStr == null) {
                val onlineHistoryLivingStr =
                    SharedPrefsUtils.getDefaultPreferences().getString("key_sticker_history_living_$beautyId", "")
                BeautyLog.logWarn(
                    TAG,
                    "[loadLivingHistoryData] no offline data, sync online last:$onlineHistoryLivingStr"
                )
                offlineHistoryLivingStr = onlineHistoryLivingStr
                SharedPrefsUtils.getDefaultPreferences().edit()
                    .putString("key_offline_sticker_history_living_$beautyId", offlineHistoryLivingStr)
                    .apply()
            }
            offlineHistoryLivingStr
        } else {
            val onlineHistoryLivingStr =
                SharedPrefsUtils.getDefaultPreferences().getString("key_sticker_history_living_$beautyId", "")
            onlineHistoryLivingStr
        }

        BeautyLog.logInfo(TAG, "mLivingHistoryStickers init: $historyLivingStrValue")

        // Gson returns null for an empty string, and malformed JSON throws and is caught, so both
        // cases end as null here.
        val historyValue = try {
            Gson().fromJson(
                historyLivingStrValue,
                LivingHistoryStickerList::class.java
            )
        } catch (e: Exception) {
            BeautyLog.logErrorWithThrowable(TAG, "get sticker history living error", e)
            null
        }

        // A null result becomes an empty list holder, which makes isEmpty true and triggers the
        // old-history copy.
        livingHistory = historyValue ?: LivingHistoryStickerList()

        BeautyLog.logInfo(
            TAG,
            "readHistory: key=${if (isBeautyDataOfflineMode) "key_offline_sticker_history_living_$beautyId" else "key_sticker_history_living_$beautyId"}" +
                ", value=${historyLivingStrValue}, result=${livingHistory}"
        )

        BeautyLog.logInfo(TAG, "isNeedOldVersionHistoryMigrate=${livingHistory.isEmpty}")

        // 兼容
        // 如果当前results为空，尝试从旧版sp读取
        if (livingHistory.isEmpty) {
            // Each non-null list from the older history is copied into a new mutable list; a null
            // list leaves the matching field as parsed. The copy is kept only in memory here.
            historySource.readOldVersionHistory()?.run {
                BeautyLog.logInfo(TAG, "migrate history: $this, api=$historySource")
                lastImageListStickers?.let { imageStickers ->
                    livingHistory.lastImageListStickers = mutableListOf<HistoryImageSticker>().apply {
                        addAll(imageStickers)
                    }
                }
                lastTextSListStickers?.let { textStickers ->
                    livingHistory.lastTextSListStickers = mutableListOf<HistoryTextSticker>().apply {
                        addAll(textStickers)
                    }
                }
                lastMultiTextListStickers?.let { multiTextStickers ->
                    livingHistory.lastMultiTextListStickers = mutableListOf<HistoryMultiTextSticker>().apply {
                        addAll(multiTextStickers)
                    }
                }
            }
        }

    }

    /**
     * The fields shared by image, text and multi-text history entries.
     */
    @Keep
    interface IHistorySticker {
        val effectId: Int
        val startTime: Long
    }

    /**
     * location may be null in stored JSON, so callers read it through getHistoryLocation.
     */
    @Keep
    data class HistoryImageSticker(
        override val effectId: Int,
        val name: String,
        var localDir: String,
        private val location: StickerLocation?,
        override val startTime: Long
    ) : IHistorySticker {
        /**
         * Returns a new default StickerLocation on each call when none was stored.
         */
        fun getHistoryLocation() = location ?: StickerLocation()
    }

    /**
     * The defaults after startTime apply to Kotlin callers that omit them; buildTextSticker leaves
     * sdkWidth and sdkHeight at 0 for both holder types.
     */
    @Keep
    data class HistoryTextSticker(
        override val effectId: Int,
        val name: String,
        var localDir: String,
        private val location: StickerLocation?,
        override val startTime: Long,
        val sdkWidth: Int = 0,
        val sdkHeight: Int = 0,
        var stickerText: String = "",
        var resPathName: String = "",
        var auditId: String = "",
        val aspect: Float = 0f,
        val effectWidth: Float = 0f,
        val textLimit: Int = 10,
        val chooseTextColor: StickerTextColor? = null,
        val textColors: List<StickerTextColor>? = null
    ) : IHistorySticker {
        fun getHistoryLocation() = location ?: StickerLocation()
    }


    data class HistoryMultiTextSticker(
        @SerializedName("effectId") override val effectId: Int,
        @SerializedName("name") val name: String,
        @SerializedName("localDir") var localDir: String,
        @SerializedName("location") val location: StickerLocation?,
        @SerializedName("startTime") override val startTime: Long,
        @SerializedName("textLimit") val textLimit: Int,
        @SerializedName("chooseTextColor") val chooseTextColor: StickerTextColor?,
        @SerializedName("textColors") val textColors: List<StickerTextColor>?,
        @SerializedName("auditId") var auditId: String,
        @SerializedName("items") val items: List<Item>?
    ) : IHistorySticker {

        /**
         * One text line of a multi-text sticker, with its index and its position given as x and y
         * percentages.
         */
        data class Item(
            @SerializedName("stickerText") var stickerText: String,
            @SerializedName("index") var index: Int,
            @SerializedName("xPercent") var xPercent: Float,
            @SerializedName("yPercent") var yPercent: Float
        )
    }

    companion object {
        private const val TAG = "StickerHistoryRepository"

        /**
         * Always records exactly two items, the holder's first and second text items, in that
         * order.
         */
        @JvmStatic
        fun buildMultiTextSticker(holder: StickerItem.TextSticker.MultiTextSticker): HistoryMultiTextSticker {
            return HistoryMultiTextSticker(
                holder.effectId,
                holder.name,
                holder.getLocalDir(),
                holder.getLocation(),
                try {
                    // A startTime that is not a number, for example "abc", is stored as 0.
                    holder.startTime.toLong()
                } catch (e: NumberFormatException) {
                    0L
                },
                holder.textLimit,
                holder.textColor,
                holder.textItems,
                holder.getAuditId(),
                listOf(
                    HistoryMultiTextSticker.Item(
                        holder.textItemFirst.stickerText,
                        holder.textItemFirst.index,
                        holder.textItemFirst.xPercent,
                        holder.textItemFirst.yPercent
                    ),
                    HistoryMultiTextSticker.Item(
                        holder.textItemSecond.stickerText,
                        holder.textItemSecond.index,
                        holder.textItemSecond.xPercent,
                        holder.textItemSecond.yPercent
                    )
                )
            )
        }

        // Returns null for holders that are not single text stickers
        @JvmStatic
        fun buildTextSticker(holder: StickerItem.TextSticker): HistoryTextSticker? {
            // Plain text holders leave chooseTextColor and textColors null, while aspect and
            // effectWidth come from the current value of sizeFlow.
            if (holder is StickerItem.TextSticker.CommonTextSticker) {
                return HistoryTextSticker(
                    holder.effectId,
                    holder.name,
                    holder.getLocalDir(),
                    holder.getLocation(),
                    try {
                        holder.startTime.toLong()
                    } catch (e: NumberFormatException) {
                        0L
                    },
                    stickerText = holder.stickerText,
                    resPathName = holder.fileName,
                    auditId = holder.getAuditId(),
                    aspect = holder.propertyFlow.value.aspect,
                    effectWidth = holder.propertyFlow.value.effectWidth,
                    textLimit = holder.textLimit
                )
            }
            // Color text holders also save their colors, and a null textColors becomes an empty
            // list.
            if (holder is StickerItem.TextSticker.ColorTextSticker) {
                return HistoryTextSticker(
                    holder.effectId,
                    holder.name,
                    holder.getLocalDir(),
                    holder.getLocation(),
                    try {
                        holder.startTime.toLong()
                    } catch (e: NumberFormatException) {
                        0L
                    },
                    stickerText = holder.stickerText,
                    resPathName = holder.fileName,
                    auditId = holder.getAuditId(),
                    aspect = holder.propertyFlow.value.aspect,
                    effectWidth = holder.propertyFlow.value.effectWidth,
                    textLimit = holder.textLimit,
                    chooseTextColor = holder.textColor,
                    textColors = holder.colorList ?: emptyList()
                )
            }
            return null
        }
    }
}
