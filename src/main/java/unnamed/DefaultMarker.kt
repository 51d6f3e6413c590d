/*
 * A Marker implementation that declares no members or state of its own.
 */
package unnamed

class DefaultMarker : Marker
