/*
 * Declares an internal class that implements EmptyMarker5 and adds no members.
 */
package unnamed

internal class NoOpMarkerImpl : EmptyMarker5
