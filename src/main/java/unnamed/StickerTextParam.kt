/*
 * The parameter record of a multi-text sticker's Lua filter, filled for one asynchronous
 * OrangeFilter value update: the first and second text of each item and their extension info.
 * The field names are the filter's.
 */
package unnamed

@Suppress("PropertyName")
class StickerTextParam {
    @JvmField
    var first_text: Array<String> = emptyArray()

    @JvmField
    var second_text: Array<String> = emptyArray()

    @JvmField
    var extension_info: Array<String> = emptyArray()
}
