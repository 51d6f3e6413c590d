/*
 * Holds one process-wide switch that stays off until code sets it.
 */
package unnamed

public object FeatureFlags {
  public var enabled: Boolean = false
}
