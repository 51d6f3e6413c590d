/*
 * Implements Marker with an empty body and adds no members.
 */
package unnamed

class EmptyMarkerImpl : Marker {

}
