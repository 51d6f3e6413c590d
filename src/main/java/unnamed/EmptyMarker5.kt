/*
 * An empty marker that NoOpMarkerImpl implements.
 */
package unnamed

interface EmptyMarker5
