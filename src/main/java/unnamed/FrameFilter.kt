/*
 * Rewrites outgoing and incoming websocket frames, and accepts a list of extensions through
 * setExtensions.
 */
package unnamed

import io.ktor.websocket.Frame

public interface FrameFilter<ConfigType : Any> {
    public fun outgoing(frame: Frame): Frame
    public fun incoming(frame: Frame): Frame
    public fun setExtensions(extensions: List<*>)
}
