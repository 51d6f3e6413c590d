/*
 * Defines the callbacks of a socket connection and the factory that opens one for a request.
 */
package unnamed

import okhttp3.Request
import okio.ByteString

interface WebSocket {

    interface Factory {
        fun newWebSocket(request: Request, listener: SocketListener): WebSocketConnection
    }

    /**
     * These callbacks return Boolean to report back to the caller for each event.
     */
    fun onTextMessage(text: String): Boolean

    fun onBinaryMessage(bytes: ByteString): Boolean

    fun onClosing(close: Int, reason: String): Boolean

    fun cancel()

}
