/*
 * Single-method contract for work that its holder can cancel.
 */
package unnamed

interface Cancelable {
    fun cancel()
}
