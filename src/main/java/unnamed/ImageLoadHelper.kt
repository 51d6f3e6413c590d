/*
 * Loads a remote image as a bitmap for the beauty dialogs. Images are loaded only when the host
 * gave an image load provider (it turns remote images on); the bitmap arrives on the main thread.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import tv.athena.live.beauty.core.api.IImageLoadProvider

object ImageLoadHelper {
    fun load(provider: IImageLoadProvider?, url: String?, onLoaded: (Bitmap) -> Unit) {
        if (provider == null || url.isNullOrEmpty()) {
            BeautyLog.logWarn("ImageLoadHelper", "load: ignore, provider=$provider url=$url")
            return
        }
        Glide.with(ContextHolder.getContext()).asBitmap().load(url).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                onLoaded(resource)
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }
}
