/*
 * Declares a memberless class that only carries the SerializerApiMarker type.
 */
package unnamed

class EmptyIdProvider : SerializerApiMarker
