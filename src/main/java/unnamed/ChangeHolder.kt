/*
 * Declares an empty generic interface with one type parameter, T.
 */
package unnamed

interface ChangeHolder<T>
