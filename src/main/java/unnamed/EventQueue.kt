/*
 * An open base class holding items of T in a Kotlin ArrayDeque, which has no internal
 * synchronization.
 */
package unnamed

open class EventQueue<T> {
    val queue: ArrayDeque<T> = ArrayDeque()
}
