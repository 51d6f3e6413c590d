/*
 * Base class for image loaders that turns loadThumbnail into a no-op, so a subclass must implement
 * every other IImageLoadProvider method.
 */
package tv.athena.live.beauty.core.api

import android.widget.ImageView

import androidx.annotation.Keep

@Keep
abstract class AbsImageLoadProvider : IImageLoadProvider {
    override fun loadThumbnail(
        localFilePath: String?,
        imageView: ImageView,
        placeholderLocalUrl: String?,
        placeholderResId: Int?
    ) {
    }
}
