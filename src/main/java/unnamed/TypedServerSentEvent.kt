/*
 * Immutable server-sent event with optional data, event name, id, retry and comments.
 */
package unnamed

data class TypedServerSentEvent<T>(
    val data: T?,
    val event: String?,
    val id: String?,
    val retry: Long?,
    val comments: String?
) : EventEncodable<T>
