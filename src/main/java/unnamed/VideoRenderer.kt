/*
 * Contract for a frame sink that exposes its Surface and input token, accepts offered frames;
 * isReady reports false unless overridden.
 */
package unnamed

import android.view.Surface

interface VideoRenderer {
    val surface: Surface?
    val token: VideoInputToken

    fun offerFrame(frame: VideoFrame): Boolean
    fun isReady(): Boolean = false
}
