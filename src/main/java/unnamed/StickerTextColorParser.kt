/*
 * Converts the optional textColors array of a sticker config into StickerTextColor objects,
 * carrying over each entry's default flag.
 */
package unnamed

import org.json.JSONObject
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.textcolor.StickerTextColor

object StickerTextColorParser {
    /**
     * 解析配置中的文字颜色
     * @param json 配置文件json对象
     * @return 文字颜色列表，没有textColors时返回null
     */
    fun parseTextColors(json: JSONObject): ArrayList<StickerTextColor>? {
        val textColorsArray = json.optJSONArray("textColors")
        // A missing key yields null while a present but empty array yields an empty list, so
        // callers can tell the two apart.
        if (textColorsArray != null) {
            val textColors = ArrayList<StickerTextColor>()
            for (i in 0 until textColorsArray.length()) {
                val item = textColorsArray.optJSONObject(i)
                val outline = item.optString("outline").trim()
                val text = item.optString("text").trim()
                val default = item.optBoolean("default", false)
                // Entries whose outline or text is blank after trimming are skipped, for example
                // {"outline":" ","text":"#fff"} adds nothing.
                if (outline.isNotEmpty() && text.isNotEmpty()) {
                    val color = StickerTextColor(outline, text)
                    color.isDefault = default
                    textColors.add(color)
                }
            }
            return textColors
        }

        return null
    }
}
