/*
 * Records a sticker view's name, top-left position and size, plus mutable start time, last-touch
 * coordinates, last-operation flag and position type. equals and hashCode cover every field except
 * lastOperator, so two positions that differ only in that flag are equal.
 */
package unnamed

import tv.athena.live.beauty.bean.StickerPositionType

class StickerPosition(
        /**
         * 贴纸或字体名称
         */
        val name: String,
        /**
         * 定位坐标X, view的左上角
         */
        val x: Float,
        /**
         * 定位坐标Y, view的左上角
         */
        val y: Float,
        /**
         * view的宽
         */
        val width: Int,
        /**
         * view的高
         */
        val height: Int
) {
    /**
     * Defaults to 0 until set; it takes part in equality and hashing.
     */
    var startTime : Long = 0
    /**
     * 上次操作的StickerView的x相对父view的坐标
     */
    @Transient
    var lastX: Int? = null
    /**
     * 上次操作的StickerView的y相对父view的坐标
     */
    @Transient
    var lastY: Int? = null

    /**
     * 上次操作，是不是对当前的StickerView进行操作
     */
    var lastOperator: Boolean = false

    var stickerPositionType: StickerPositionType = StickerPositionType.CommonStickerEffect

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same runtime class, so a subclass instance is never equal to a plain
        // StickerPosition.
        if (javaClass != other?.javaClass) return false

        other as StickerPosition

        if (name != other.name) return false
        if (x != other.x) return false
        if (y != other.y) return false
        if (width != other.width) return false
        if (height != other.height) return false
        if (startTime != other.startTime) return false
        if (lastX != other.lastX) return false
        if (lastY != other.lastY) return false
        if (stickerPositionType != other.stickerPositionType) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + x.hashCode()
        result = 31 * result + y.hashCode()
        result = 31 * result + width
        result = 31 * result + height
        result = 31 * result + startTime.hashCode()
        // A null coordinate hashes as 0, the same as an actual 0; equals still tells the two
        // apart.
        result = 31 * result + (lastX ?: 0)
        result = 31 * result + (lastY ?: 0)
        result = 31 * result + stickerPositionType.hashCode()
        return result
    }

    override fun toString(): String {
        // The lastOperator field is printed under the label isLastOperator.
        return "StickerPosition(name='$name', x=$x, y=$y, width=$width, height=$height, startTime=$startTime, lastX=$lastX, lastY=$lastY, isLastOperator=$lastOperator, stickerPositionType=$stickerPositionType)"
    }
}
