/*
 * Declares an interface whose only member is an empty nested Marker class.
 */
package unnamed

interface PayMarkers {

    class Marker{}
}
