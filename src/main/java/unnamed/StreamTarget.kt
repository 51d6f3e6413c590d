/*
 * A closed set of stream destinations: either a named platform or a custom endpoint with a stream
 * key and protocol.
 */
package unnamed

sealed class StreamTarget {
    data class Platform(
        val platform: String
    ) : StreamTarget()

    data class Custom(
        val name: String,
        val endpoint: String,
        val streamKey: String,
        val protocol: String
    ) : StreamTarget()
}
