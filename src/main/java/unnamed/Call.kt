/*
 * Declares a cancellable, cloneable call tied to an OkHttp Request, with an empty Factory
 * interface.
 */
package unnamed

import okhttp3.Request

interface Call : Cloneable {
    fun request(): Request
    fun cancel()
    fun isCanceled(): Boolean

    interface Factory
}
