/*
 * Shares one main-looper Handler, created on first access and then reused.
 */
package unnamed

import android.os.Handler
import android.os.Looper

object MainHandlerHolder {
    @JvmField
    val mainHandler: Lazy<Handler> = lazy { Handler(Looper.getMainLooper()) }
}
