/*
 * Holds per-message deflate settings, with window bit limits and context takeover flags for each
 * side plus an unknownValues flag.
 */
package unnamed

public data class WebSocketExtensions(
    public val perMessageDeflate: Boolean,
    public val clientMaxWindowBits: Int?,
    public val clientNoContextTakeover: Boolean,
    public val serverMaxWindowBits: Int?,
    public val serverNoContextTakeover: Boolean,
    public val unknownValues: Boolean
) {
    public companion object {}
}
