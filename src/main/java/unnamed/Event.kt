/*
 * Pairs an integer command with its EventParam, and toString prints both.
 */
package unnamed

class Event(
    val cmd: Int,
    val eventParam : EventParam
) {
    override fun toString(): String {
        return "Event(cmd=$cmd, eventParam=$eventParam)"
    }
}
