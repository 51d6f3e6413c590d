/*
 * Holds exactly one of two values: Left wraps an L, Right wraps an R.
 */
package unnamed

sealed class Either<out L, out R> {
    data class Left<out L>(val a: L) : Either<L, Nothing>()
    data class Right<out R>(val b: R) : Either<Nothing, R>()
}
