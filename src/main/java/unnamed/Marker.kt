/*
 * Declares an empty interface with only an empty companion object.
 */
package unnamed

interface Marker {
    companion object
}
