/*
 * Subtype of MultiValueStore that adds no members of its own.
 */
package unnamed

interface ExtendedSource : MultiValueStore
