/*
 * Declares an open class whose only member is an empty nested class, Marker.
 */
package unnamed

open class Placeholder {
    class Marker
}
