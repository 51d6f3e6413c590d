/*
 * The shared supertype that MarkerType extends; it declares no members.
 */
package unnamed

interface SharedTypes
