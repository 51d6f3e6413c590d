/*
 * Holds the nested EmptyMarker class under one interface.
 */
package unnamed

interface SharedConstants {
    class EmptyMarker
}
