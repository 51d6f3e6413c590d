/*
 * A task made with a name and a flag that reports its frame time; NullTimeSource extends it.
 */
package unnamed

abstract class NamedTask(name: String?, flag: Boolean) {
    abstract fun getFrameTime(): Long
}
