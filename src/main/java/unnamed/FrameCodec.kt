/*
 * Handles websocket frames and returns any value; accepts reports which frames it takes.
 */
package unnamed

import io.ktor.websocket.Frame

interface FrameCodec {

    fun handle(frame: Frame): Any?
    fun accepts(frame: Frame): Boolean

    companion object
}
