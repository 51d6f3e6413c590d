/*
 * Video materials placed from the screen: add one for a file at a rectangle of a view, change its
 * alpha, or remove it.
 */
package unnamed

interface VideoMaterialRenderer {
    fun addVideoFromScreen(
        id: String,
        url: String,
        left: Float,
        top: Float,
        width: Float,
        height: Float,
        viewWidth: Int,
        viewHeight: Int,
        rotation: Float,
        allowStreamPlayerOutput: Boolean,
    ): VideoMaterialAddResult

    fun updateVideoAlpha(id: String, alpha: Float): VideoMaterial?

    fun removeVideo(id: String)
}
