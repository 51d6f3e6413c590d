/*
 * A local preview player the overlay API keeps in step with the shared video source: its
 * position, seeking, play/pause and volume. seek is the preview seek, with initial true for the
 * first seek after attaching and false for the sync loop's periodic ones. rewind puts a player
 * back to the start.
 */
package unnamed

interface PlayerControl {
    fun getCurrentPosition(): Long

    fun seekTo(positionMs: Long)

    fun setPlayWhenReady(shouldPlay: Boolean)

    fun setVolume(volume: Float)

    fun seek(positionMs: Long, initial: Boolean)

    companion object {
        @JvmStatic
        fun rewind(control: PlayerControl) = control.seekTo(0L)
    }
}
