/*
 * Receives the texture coordinates (four u,v pairs) a beauty pass should draw with, while the
 * pass's framebuffer is bound.
 */
package unnamed

import java.nio.FloatBuffer

typealias UvBufferCallback = (FloatBuffer) -> Unit
