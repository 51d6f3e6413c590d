/*
 * Empty deprecated package-private marker interface with no members.
 */
package unnamed;

@Deprecated
interface LegacyMarker2 {
}
