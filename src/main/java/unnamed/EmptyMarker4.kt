/*
 * Sealed interface with no members that nests one object, Placeholder.
 */
package unnamed

sealed interface EmptyMarker4 {
    object Placeholder
}
