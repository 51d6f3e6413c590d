/*
 * The image side of the overlay processor: images are added or updated, removed, detached from
 * GL or cleared, their screen rect is mapped to texture coordinates, and drawing can be paused.
 */
package unnamed

import com.yy.yycampro.home.impl.thunder.texture.processor.TextureGeometry

interface ImageOverlayHost {
    fun upsertImage(image: ImageInfo)
    fun removeImage(imgId: String)
    fun detachAllImages()
    fun clearAllImages()
    fun computeImageRect(image: ImageInfo): TextureGeometry.TextureCoords
    fun setRenderingPaused(paused: Boolean)
}
