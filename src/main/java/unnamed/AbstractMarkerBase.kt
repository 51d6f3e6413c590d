/*
 * Empty abstract base for Marker implementations; it adds no members of its own.
 */
package unnamed

abstract class AbstractMarkerBase: Marker {
}
