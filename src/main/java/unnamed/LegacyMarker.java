/*
 * Declares an empty, package-private marker interface that is marked deprecated.
 */
package unnamed;

@Deprecated
interface LegacyMarker {
}
