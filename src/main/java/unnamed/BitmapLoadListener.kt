/*
 * Implements the bitmap load callback with empty success and failure handlers, so it can be passed
 * where a listener is required without reacting to either outcome.
 */
package unnamed

import android.graphics.Bitmap
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException

class BitmapLoadListener : LoadCallback<Bitmap> {
    override fun onResourceReady(
        resource: Bitmap?,
        model: Any,
        target: LoadTarget<Bitmap>,
        dataSource: DataSource,
    ) {

    }

    override fun onLoadFailed(e: GlideException?, target: LoadTarget<Bitmap>) {
    }


}
