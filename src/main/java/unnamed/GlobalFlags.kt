/*
 * One process-wide switch, false until set, exposed to Java as a static field.
 */
package unnamed

object GlobalFlags {
    @JvmField
    var enabled: Boolean = false
}
