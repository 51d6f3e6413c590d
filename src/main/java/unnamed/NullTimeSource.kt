/*
 * An unnamed NamedTask whose getFrameTime always throws NullPointerException.
 */
package unnamed

class NullTimeSource protected constructor() : NamedTask(null as String?, false as Boolean) {
    override fun getFrameTime(): Long = throw NullPointerException()
}
