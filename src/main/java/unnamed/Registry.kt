/*
 * Process-wide flag plus a set of registered keys held in a plain HashSet.
 */
package unnamed

object Registry {
    var enabled = false
    val registeredKeys = HashSet<Any>()
}
