package unnamed

import android.util.Log
import tv.athena.live.beauty.core.api.ILogDelegate

/**
 * 组件日志
 *
 */
object BeautyLog {

    private const val TAG_PREFIX = "lBeauty"

    var delegate: ILogDelegate? = null

    fun logDebug(tag: String, msg: String?) {
        delegate?.let {
            it.d("$TAG_PREFIX $tag", msg)
            return
        }

        Log.d("$TAG_PREFIX $tag", msg)
    }

    fun logInfo(tag: String, msg: String?) {
        delegate?.let {
            it.i("$TAG_PREFIX $tag", msg)
            return
        }

        Log.i("$TAG_PREFIX $tag", msg)
    }

    fun logWarn(tag: String, msg: String?) {
        delegate?.let {
            it.w("$TAG_PREFIX $tag @warn", msg)
            return
        }
        Log.w("$TAG_PREFIX $tag @warn", msg)
    }

    fun logError(tag: String, msg: String) {
        delegate?.let {
            it.e("$TAG_PREFIX $tag @error", msg)
            return
        }

        Log.e("$TAG_PREFIX $tag @error", msg)
    }

    fun logErrorWithThrowable(tag: String, msg: String?, throwable: Throwable) {
        delegate?.let {
            it.e("$TAG_PREFIX $tag @error", msg, throwable)
            return
        }

        Log.e("$TAG_PREFIX $tag @error", msg, throwable)
    }
}
