/*
 * Holds a sticker's placement as a value: float location, optional integer left/top and center
 * pixels, optional fractions of the view it occupies, and optional x/y. Four @Transient fields
 * keep previous and on-screen offsets alongside. Java serialization, and serializers that honour
 * transient fields, skip them. They are also left out of equals and hashCode but included in
 * toString.
 */
package tv.athena.live.beauty.ui.business.effect.data

import androidx.annotation.Keep

@Keep
data class StickerLocation(
    var locationX: Float = 0f,
    var locationY: Float = 0f,
    var leftX: Int? = null,
    var topY: Int? = null,
    var centerX: Int? = null,
    var centerY: Int? = null,
    var viewWidthOccupy: Float? = null,
    var viewHeightOccupy: Float? = null,
    var x: Float? = null,
    var y: Float? = null
) {

    /**
     * Not part of equality, so two locations that differ only here are equal.
     */
    @Transient
    var lastLeftX: Int? = null

    @Transient
    var lastTopY: Int? = null

    @Transient
    var locationOnScreenLeft: Int? = null

    @Transient
    var locationOnScreenTop: Int? = null

    /**
     * Compares all ten constructor fields in order. A nullable field matches when both sides are
     * null, and null never matches a number.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StickerLocation) return false

        if (locationX != other.locationX) return false
        if (locationY != other.locationY) return false
        if (leftX != other.leftX) return false
        if (topY != other.topY) return false
        if (centerX != other.centerX) return false
        if (centerY != other.centerY) return false
        if (viewWidthOccupy != other.viewWidthOccupy) return false
        if (viewHeightOccupy != other.viewHeightOccupy) return false
        if (x != other.x) return false
        if (y != other.y) return false

        return true
    }

    override fun hashCode(): Int {
        var result = locationX.hashCode()
        result = 31 * result + locationY.hashCode()
        // A null field adds 0, so locations that are null in the same places and equal elsewhere
        // hash alike.
        result = 31 * result + (leftX?.hashCode() ?: 0)
        result = 31 * result + (topY?.hashCode() ?: 0)
        result = 31 * result + (centerX?.hashCode() ?: 0)
        result = 31 * result + (centerY?.hashCode() ?: 0)
        result = 31 * result + (viewWidthOccupy?.hashCode() ?: 0)
        result = 31 * result + (viewHeightOccupy?.hashCode() ?: 0)
        result = 31 * result + (x?.hashCode() ?: 0)
        result = 31 * result + (y?.hashCode() ?: 0)
        return result
    }

    /**
     * Unlike equals, this also prints the four transient fields, so logs show the last and
     * on-screen offsets.
     */
    override fun toString(): String {
        return "StickerLocation(locationX=$locationX, locationY=$locationY, leftX=$leftX, topY=$topY, " +
                "centerX=$centerX, centerY=$centerY, viewWidthOccupy=$viewWidthOccupy, viewHeightOccupy=$viewHeightOccupy, " +
                "x=$x, y=$y, lastLeftX=$lastLeftX, lastTopY=$lastTopY, " +
                "locationOnScreenLeft=$locationOnScreenLeft, locationOnScreenTop=$locationOnScreenTop)"
    }

}
