/*
 * Player contract covering playback, seeking, release, output Surface and volume. getPosition
 * returns 0 unless overridden.
 */
package unnamed

import android.view.Surface

interface VideoOverlayPlayer {
    fun play()
    fun pause()
    fun seekTo(position: Long)
    fun release()

    fun setSurface(surface: Surface?)
    fun setVolume(volume: Float)

    fun getPosition(): Long = 0

    interface MediaPlayerCallbacks
}
