/*
 * Declares an empty, open generic class with type parameter T, so that it can be subclassed.
 */
package unnamed

open class EventKey<T>
