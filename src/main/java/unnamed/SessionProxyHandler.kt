/*
 * Forwards every call made on a proxy to the session's camera and counts the camera as in use
 * while the call runs. Under session.lock it checks released, then gets or creates the camera and
 * increments cameraRefCount. The call itself runs outside the lock, and releaseCameraRef in
 * finally pairs with each increment. A released session never reaches the camera and gets a
 * fallback chosen by the method's return type.
 */
package unnamed

import com.yy.yycampro.camera.api.CameraFailureReason
import com.yy.yycampro.video.api.VideoFailureReason
import com.yy.yycampro.video.api.VideoSessionException
import com.yy.yycampro.video.sdk.DefaultVideoCapabilitySession
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.concurrent.CompletableFuture

internal class SessionProxyHandler(
    val session: DefaultVideoCapabilitySession
) : InvocationHandler {

    override fun invoke(proxy: Any?, method: Method, args: Array<out Any?>?): Any? {
        val camera = synchronized(session.lock) {
            if (session.released) {
                return releasedResult(method)
            }
            session.getOrCreateCamera().also { session.cameraRefCount++ }
        }
        return try {
            // A null args array, as for a no-argument method, is spread as an empty array.
            val result = method.invoke(camera, *(args ?: emptyArray<Any?>()))
            if (result is CompletableFuture<*>) {
                @Suppress("UNCHECKED_CAST")
                val future = result as CompletableFuture<Any?>
                // Callers get a dependent future rather than the underlying one
                future.thenApply { value -> value }
            } else {
                result
            }
        } catch (error: InvocationTargetException) {
            // Rethrows the camera's own exception instead of the reflection wrapper.
            throw error.targetException ?: error
        } finally {
            // The reference is dropped when the method returns, even if a returned future has not
            // completed yet.
            session.releaseCameraRef()
        }
    }

    private fun releasedResult(method: Method): Any? {
        val returnType = method.returnType
        // Fallbacks by return type: CameraResult gets NOT_INITIALIZED, a future fails with
        // RELEASED, and primitives get false, -2 or -1.0f.
        return when {
            CameraResult::class.java.isAssignableFrom(returnType) -> {
                CameraResult.Failure(CameraFailureReason.NOT_INITIALIZED)
            }
            CompletableFuture::class.java.isAssignableFrom(returnType) -> {
                CompletableFuture<Any?>().also {
                    it.completeExceptionally(
                        VideoSessionException(VideoFailureReason.RELEASED, "VideoFrameworkSession 已释放")
                    )
                }
            }
            returnType == java.lang.Boolean.TYPE -> false
            returnType == Integer.TYPE -> -2
            returnType == java.lang.Float.TYPE -> -1.0f
            returnType == java.lang.Void.TYPE -> null
            else -> throw VideoSessionException(VideoFailureReason.RELEASED, "VideoFrameworkSession 已释放")
        }
    }

}
