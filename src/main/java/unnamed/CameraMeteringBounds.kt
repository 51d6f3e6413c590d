/*
 * Immutable rectangle given by its four edges, with width and height derived from them and value
 * equality and hashing over the four edges, so equal bounds can be compared directly or used as
 * map keys.
 */
package unnamed

class CameraMeteringBounds {


    val left: Int


    val top: Int


    val right: Int


    val bottom: Int


    /**
     * Not clamped: if right is less than left the width is negative, for example left 100 and
     * right 40 give -60.
     */
    val width: Int
        get() = right - left


    val height: Int
        get() = bottom - top

    constructor(left: Int, top: Int, right: Int, bottom: Int) {
        this.left = left
        this.top = top
        this.right = right
        this.bottom = bottom
    }

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("CameraMeteringBounds(left=")
        sb.append(left)
        sb.append(", top=")
        sb.append(top)
        sb.append(", right=")
        sb.append(right)
        sb.append(", bottom=")
        sb.append(bottom)
        sb.append(")")
        return sb.toString()
    }

    override fun hashCode(): Int {
        return (((this.left * 31) + this.top) * 31 + this.right) * 31 + this.bottom
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CameraMeteringBounds) return false
        if (this.left != other.left) return false
        if (this.top != other.top) return false
        if (this.right != other.right) return false
        if (this.bottom != other.bottom) return false
        return true
    }
}
