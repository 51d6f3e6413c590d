/*
 * Loads an image URL into an ImageView through Glide. loadImage substitutes a default options
 * object when none is given, and loadImageWithPlaceholder builds its own options and delegates to
 * it.
 */
package unnamed

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.yy.yycampro.R

object ImageLoadUtils {
    fun loadImage(view: ImageView, imgUrl: String, options: jz3?) {
        var requestOptions = options
        // A null options argument is replaced with a newly built default before the request
        // starts.
        if (requestOptions == null) {
            requestOptions = jz3().b()
        }
        Glide.with(view)
            .i()
            .J(imgUrl)
            .a(requestOptions)
            .H(view)
    }

    fun loadImageWithPlaceholder(view: ImageView, imgUrl: String){
        val multiTransformation = m13(
            n70(),
            l90()
        )
        loadImage(view, imgUrl, jz3()
            .w(multiTransformation, true)
            .l(R.drawable.mediacommon_bg_img_error))
    }
}
