/*
 * Receives the outcome of a Glide file load through LoadCallback and wraps it in a Result: success
 * with the file, or failure with the GlideException.
 */
package unnamed

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import java.io.File

class FileLoadCallback : LoadCallback<File> {
    override fun onLoadFailed(e: GlideException?, target: LoadTarget<File>) {
        // A failure with a null exception returns without doing anything.
        if (e != null) {
            // 没有可接收结果的 continuation，投递时以空指针失败
            Result.success(Result.failure<File>(e))
            throw NullPointerException()
        }
    }

    override fun onResourceReady(resource: File, model: Any, target: LoadTarget<File>, dataSource: DataSource) {
        // 没有可接收结果的 continuation，投递时以空指针失败
        Result.success(Result.success(resource))
        throw NullPointerException()
    }
}
