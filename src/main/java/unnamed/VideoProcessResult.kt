/*
 * Immutable result made of two flags, processed and continuationSafe.
 */
package unnamed

data class VideoProcessResult(
    val processed: Boolean,
    val continuationSafe: Boolean
)
