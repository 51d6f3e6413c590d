/*
 * FrameCodec that accepts only frames of type d_2.f or d_2.a.
 */
package unnamed

import io.ktor.serialization.WebsocketConverterNotFoundException
import io.ktor.websocket.d_2

public class WebSocketFrameConverter : FrameCodec {
    public override fun accepts(frame: d_2): Boolean = frame is d_2.f || frame is d_2.a

    public override fun handle(frame: d_2): Any? {
        // Any other frame is rejected with a WebsocketConverterNotFoundException whose message
        // includes the frame's b.name.
        if (!accepts(frame)) {
            throw WebsocketConverterNotFoundException(
                "Unsupported frame ${frame.b.name}"
            )
        }
        TODO()
    }
}
