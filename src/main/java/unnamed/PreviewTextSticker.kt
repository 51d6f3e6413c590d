/*
 * Holds a text sticker preview and fills its display settings from a uiinfo.conf JSON file in the
 * sticker's local directory. parseUnionConfig reads the file, sets aspect, width and text limit,
 * then passes the same JSON object to parseTextColors, which rebuilds the colour list and default
 * choice. An exception during parsing is logged and leaves fields with their earlier values,
 * except those already assigned before the failure. Data class equality covers only the four
 * constructor properties.
 */
package unnamed

import org.json.JSONObject
import tv.athena.live.beauty.ui.business.effect.repo.history.impl.TextStickerItem
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.textcolor.StickerTextColor
import java.io.File

data class PreviewTextSticker(
    val effectId: Int,
    val localDir: String,
    val thumb: String?,
    var stickerText: String
) {
    val logTag = "StickerEffectRender"

    var name: String = ""
    var auditId: String = ""
    var resPathName: String = ""
    var textColors: List<StickerTextColor> = arrayListOf()
    var chooseTextColor: StickerTextColor? = null
    /**
     * Stays 10 unless the config gives a nonzero textLimitCount.
     */
    var textLimit: Int = 10

    // uiinfo.conf 配置信息
    var aspect: Float = 0f
    /**
     * Like aspect, stays 0 until a config sets it.
     */
    var effectWidth: Float = 0f

    var enabled: Boolean = false

    // 编辑结果
    var editResult: TextStickerItem? = null

    fun parseUnionConfig() {
        try {
            val unionConfigFile = "$localDir${File.separator}uiinfo.conf"
            BeautyLog.logInfo(logTag, "[parseUnionConfig] unionConfigFile=${unionConfigFile}")
            // A missing config file reads as empty, like an empty one.
            File(unionConfigFile).takeIf { it.isFile }?.readText().orEmpty().ifEmpty { null }?.let {
                BeautyLog.logInfo(logTag, "[parseUnionConfig] content=$it")
                val jsObject = JSONObject(it)
                // optDouble yields NaN for a missing or non-numeric key, which becomes 0; a config
                // without "width" therefore resets effectWidth to 0 even if it was set before.
                var tempValue: Float = jsObject.optDouble("aspect").toFloat()
                if (tempValue.isNaN()) {
                    tempValue = 0f
                }
                aspect = tempValue
                tempValue = jsObject.optDouble("width").toFloat()
                if (tempValue.isNaN()) {
                    tempValue = 0f
                }
                effectWidth = tempValue

                // A missing key and an explicit 0 both read as 0, and either keeps the current
                // limit.
                if (jsObject.optInt("textLimitCount") != 0) {
                    textLimit = jsObject.optInt("textLimitCount")
                }

                // parse textColors
                parseTextColors(jsObject)
            }
        } catch (e: Exception) {
            // Only the message is logged, without the stack trace.
            BeautyLog.logError(logTag, "[parseUnionConfig] fail, e:${e.message}")
        }

        BeautyLog.logInfo(logTag, "[parseUnionConfig] aspect=${aspect} , effectWidth=${effectWidth}")
    }

    fun parseTextColors(jsObject: JSONObject) {
        val jsTextColorsArray = jsObject.optJSONArray("textColors")
        // Without a textColors array the existing list and chosen colour stay as they were; with
        // one, the list is replaced wholesale.
        jsTextColorsArray?.let {
            val tempList = arrayListOf<StickerTextColor>()

            val length = it.length()
            for (i in 0 until length) {
                val jsTextColor = it.optJSONObject(i)
                val outline = jsTextColor.optString("outline").trim()
                val textColor = jsTextColor.optString("text").trim()
                val default = jsTextColor.optBoolean("default", false)
                // Entries whose outline or text is blank after trimming are skipped.
                if (outline.isNotEmpty() && textColor.isNotEmpty()) {
                    val stickerTextColor = StickerTextColor(outline, textColor).apply {
                        isDefault = default
                    }

                    // A separate instance without isDefault set becomes the choice; with several
                    // defaults the last wins, and with none the previous choice stays.
                    if (default) {
                        chooseTextColor = StickerTextColor(outline, textColor)
                    }
                    tempList.add(stickerTextColor)
                }
            }
            textColors = tempList
        }
    }

    /**
     * Includes the mutable fields and the log tag but leaves out enabled.
     */
    override fun toString(): String {
        return "PreviewTextSticker(effectId=$effectId, name=$name, localDir='$localDir', thumb='$thumb', " +
            "stickerText='$stickerText', auditId='$auditId', resPathName='$resPathName', aspect=$aspect, " +
            "effectWidth=$effectWidth, textColors=$textColors, chooseTextColor=$chooseTextColor, " +
            "textLimit=$textLimit, editResult=$editResult, tag='$logTag')"
    }
}
