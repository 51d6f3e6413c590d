/*
 * Sealed interface with no members that nests one object, Sentinel.
 */
package unnamed

sealed interface SentinelHolder {
    object Sentinel

}
