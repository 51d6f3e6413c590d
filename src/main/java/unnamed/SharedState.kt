/*
 * A process-wide mutable slot for one ConnectionMode, null until assigned.
 */
package unnamed

internal object SharedState {
    @JvmField
    var instance: ConnectionMode? = null
}
