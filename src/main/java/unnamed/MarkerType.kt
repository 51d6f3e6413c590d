/*
 * Declares a type that extends SharedTypes and adds no members of its own.
 */
package unnamed

interface MarkerType : SharedTypes
