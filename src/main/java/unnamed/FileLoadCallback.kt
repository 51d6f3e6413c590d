/*
 * Receives the outcome of a Glide file load through LoadCallback and resumes the continuation given
 * at construction with a Result: success with the file, or failure with the GlideException.
 */
package unnamed

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import java.io.File
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class FileLoadCallback(private val continuation: Continuation<Result<File>>) : LoadCallback<File> {
    override fun onLoadFailed(e: GlideException?, target: LoadTarget<File>) {
        // A failure with a null exception returns without doing anything.
        if (e != null) {
            continuation.resume(Result.failure(e))
        }
    }

    override fun onResourceReady(resource: File, model: Any, target: LoadTarget<File>, dataSource: DataSource) {
        continuation.resume(Result.success(resource))
    }
}
