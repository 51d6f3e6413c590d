/*
 * Holds a crop rectangle by its four integer edges, with width and height as edge differences, so
 * left 10 and right 50 give width 40.
 */
package unnamed

data class ImageCropRect(val left: Int, val top: Int, val right: Int, val bottom: Int) {
    /**
     * 宽度
     */
    val width: Int
        get() = right - left

    /**
     * 高度
     */
    val height: Int
        get() = bottom - top

    override fun toString(): String {
        return "FileImageCrop(left=$left, top=$top, right=$right, bottom=$bottom)"
    }
}
