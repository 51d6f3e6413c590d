/*
 * Has no state, so any two ChildInfo instances are equal, all of them hash to 0, and toString
 * always reports zero size, rotation and position.
 */
package unnamed

class ChildInfo {

    override fun equals(subscribeEntry: Any?) = (this === subscribeEntry) || ((subscribeEntry is ChildInfo))

    override fun hashCode(): Int {
        var result = 0
        result = 31 * result
        result = 31 * result
        result = 31 * result
        return result
    }

    override fun toString(): String {
        return "ChildInfo(width=0, height=0, rotation=0, x=0, y=0)"
    }
}
