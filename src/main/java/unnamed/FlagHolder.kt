/*
 * Process-wide mutable flag, false until set, with no synchronization around reads or writes.
 */
package unnamed

object FlagHolder {
    var flag = false
}
