/*
 * Argument checks that fail with NullPointerException carrying the given message, as RxJava's own
 * operators do.
 */
package unnamed

object Preconditions {
    @JvmStatic
    fun <T> checkNotNull(value: T?, message: String): T = value ?: throw NullPointerException(message)
}
