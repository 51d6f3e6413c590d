/*
 * Sticker positions together with the video size they are measured against.
 */
package unnamed

data class VideoSizeAndStickerPositions(
    val videoWidth: Int,
    val videoHeight: Int,
    val stickerPositions: List<StickerPosition>
)
