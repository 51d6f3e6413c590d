/*
 * Implements AbsImageLoadProvider with Glide. Each overload builds a request from the URL, adds
 * placeholder and corner-radius transforms where given, and then either loads into an ImageView,
 * preloads, or resolves a Drawable. loadThumbnail chooses between a plain file load and a Uri load
 * for video paths, and submitGetDrawable waits on Glide's future on an IO thread.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.athena.live.beauty.core.api.AbsImageLoadProvider

/**
 * 默认图片提供者
 *
 * 基于Glide封装
 */
class GlideImageLoadProvider : AbsImageLoadProvider() {

    override fun load(url: String?, imageView: ImageView, placeholder: Int, radius: Int) {
        Glide.with(imageView)
            .load(url)

            .placeholder(placeholder)
            .apply(
                RequestOptions().transform(
                    RoundedCorners(
                        radius
                    )
                )
            )
            .into(imageView)
    }

    override fun loadGif(url: String?, imageView: ImageView, placeholder: Int, radius: Int) {
        // Unlike load, the GIF path applies CenterCrop before RoundedCorners, so the corners
        // are rounded on the cropped frame.
        Glide.with(imageView).asGif()
            .load(url)

            .placeholder(placeholder)
            .apply(
                RequestOptions().transform(
                    MultiTransformation(
                        CenterCrop(),
                        RoundedCorners(
                            radius
                        )
                    )
                )
            )
            .into(imageView)
    }

    override fun preload(context: Context, url: String?) {
        // SIZE_ORIGINAL preloads at the source's own size instead of at a view size.
        Glide.with(context)
            .load(url)

            .preload(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
    }

    override fun preload(context: Context, url: String?, width: Int, height: Int) {
        Glide.with(context)
            .load(url)

            .preload(width, height)
    }

    override fun load(url: String?, imageView: ImageView) {
        Glide.with(imageView)
            .load(url)

            .into(imageView)
    }

    override fun loadThumbnail(
        path: String?,
        imageView: ImageView,
        backupPath: String?,
        placeholder: Int?
    ) {
        // 必要条件判断
        if (path.isNullOrEmpty()) {
            // A null or empty path shows a red background and loads nothing.
            imageView.setBackgroundColor(Color.RED)
            return
        }

        // This is a substring test, so "/a.mp4.jpg" takes the Uri branch and "/a.MP4" does not.
        if (!path.contains(".mp4")) {
            Glide.with(imageView)
                .load(File(path))
                .placeholder(placeholder ?: 0)
                .into(imageView)
            return
        }

        val uri = Uri.fromFile(File(path))
        // The video branch loads the file Uri as a Drawable with no placeholder and no animation.
        val request = Glide.with(imageView.context)
            .asDrawable()
            .load(uri)

        request
            .dontAnimate()
            .into(imageView)
    }

    override fun load(url: String?, imageView: ImageView, placeholder: Int) {
        Glide.with(imageView)
            .load(url)

            .placeholder(placeholder)
            .into(imageView)
    }

    override fun loadGif(url: String?, imageView: ImageView) {
        Glide.with(imageView).asGif()
            .load(url)

            .into(imageView)
    }

    override fun load(url: String?, imageView: ImageView, placeholder: Drawable?) {
        Glide.with(imageView)
            .load(url)

            .placeholder(placeholder)
            .into(imageView)
    }

    override suspend fun submitGetDrawable(context: Context, url: String?): Drawable? {
        // A null or empty url returns null without starting a Glide request.
        if (url.isNullOrEmpty()) return null

        val glideUrl = Glide.with(context).load(url)
        val target = glideUrl.submit(
            Target.SIZE_ORIGINAL,
            Target.SIZE_ORIGINAL
        )
        // get() blocks an IO thread until the load finishes, and a failed load throws from
        // get() instead of returning null.
        return withContext(Dispatchers.IO) { target.get() }
    }

    override suspend fun submitGetDrawable(
        context: Context,
        url: String?,
        width: Int,
        height: Int
    ): Drawable? {

        if (url.isNullOrEmpty()) return null

        val glideUrl = Glide.with(context).load(url)
        val target = glideUrl.submit(width, height)
        // Same as the other overload, except the result is sized to width by height.
        return withContext(Dispatchers.IO) { target.get() }
    }
}
