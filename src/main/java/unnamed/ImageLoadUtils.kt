/*
 * Loads an image URL into an ImageView through Glide. loadImage substitutes a default options
 * object when none is given, and loadImageWithPlaceholder builds its own options and delegates to
 * it.
 */
package unnamed

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.yy.yycampro.R

object ImageLoadUtils {
    fun loadImage(view: ImageView, imgUrl: String, options: RequestOptions?) {
        var requestOptions = options
        // A null options argument is replaced with a newly built default before the request
        // starts.
        if (requestOptions == null) {
            requestOptions = RequestOptions()
        }
        Glide.with(view)
            .load(imgUrl)
            .apply(requestOptions)
            .into(view)
    }

    fun loadImageWithPlaceholder(view: ImageView, imgUrl: String){
        val multiTransformation = MultiTransformation(
            CenterCrop(),
            CircleCrop()
        )
        loadImage(view, imgUrl, RequestOptions()
            .transform(multiTransformation)
            .placeholder(R.drawable.mediacommon_bg_img_error))
    }
}
