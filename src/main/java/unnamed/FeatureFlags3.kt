/*
 * Holds one global mutable switch, false until some code sets it.
 */
package unnamed

object FeatureFlags {
    @JvmField
    var enabled: Boolean = false
}
