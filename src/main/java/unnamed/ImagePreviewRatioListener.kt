/*
 * Once the preview image loads, sets its ConstraintLayout dimension ratio to the drawable's own
 * width-to-height ratio; failures are only logged.
 */
package unnamed

import android.graphics.drawable.Drawable
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.yy.yycampro.home.main.resourcelibrary.official.MaterialImagePreviewDialog
import tv.athena.klog.api.KLog

/**
 * 图片加载完成后，根据图片比例调整 ConstraintLayout 容器的宽高比。
 */
class ImagePreviewRatioListener(
    val owner: MaterialImagePreviewDialog
) : RequestListener<Drawable> {

    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        val width = resource.intrinsicWidth
        val height = resource.intrinsicHeight

        // A non-positive intrinsic size would give no valid ratio, so such drawables leave the
        // layout unchanged.
        if (width <= 0 || height <= 0) return false

        // A 1080 by 1920 drawable gives "1080:1920".
        val ratioStr = "$width:$height"

        // If the dialog has no binding, nothing is applied.
        val binding = owner.binding ?: return false
        val imageView = binding.firstImage

        val layoutParams = imageView.layoutParams
        if (layoutParams is ConstraintLayout.LayoutParams) {
            // Reassigning layoutParams triggers a new layout, so it is done only when the ratio
            // actually changes.
            if (layoutParams.dimensionRatio != ratioStr) {
                KLog.i(owner.getTAG(), "applyImageRatio: $ratioStr")
                layoutParams.dimensionRatio = ratioStr
                imageView.layoutParams = layoutParams
            }
        }
        // false lets Glide still put the drawable into the view.
        return false
    }

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        KLog.e(owner.getTAG(), "loadImage failed: url=${owner.url}, $e")
        return false
    }
}
