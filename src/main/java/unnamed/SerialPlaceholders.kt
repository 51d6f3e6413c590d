/*
 * Declares a sealed interface whose only member is an empty nested class.
 */
package unnamed

sealed interface SerialPlaceholders {
    class Placeholder
}
