/*
 * Request content for a WebSocket upgrade that sends the Upgrade, Connection, Sec-WebSocket-Key
 * and version 13 headers.
 */
package unnamed

class WebSocketUpgradeContent : pa0() {
    /**
     * The key is made once per instance, so every call to c() returns the same headers.
     */
    private val key = "" + Base64Encoder.encode(io.ktor.util.b.a())

    private val headers = HeaderTokenValidator().apply {
        addValue("Upgrade", "websocket")
        addValue("Connection", "Upgrade")
        addValue("Sec-WebSocket-Key", key)
        addValue("Sec-WebSocket-Version", "13")
    }.defaultOptions()

    override fun c(): ContentHeaders = headers

    override fun toString(): String = "WebSocketContent"
}
