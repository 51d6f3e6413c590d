/*
 * Wraps a CameraCaptureServiceImpl and a Ref.ObjectRef as a one-argument function. Index 0 casts
 * the value to Unit and calls releaseAfterStop; every other index casts it to Throwable and calls
 * releaseAsyncStepSevenFuture.
 */
package unnamed

import com.yy.yycampro.camera.impl.CameraCaptureServiceImpl
import kotlin.jvm.internal.Ref

/**
 * Dispatches to one of two CameraCaptureServiceImpl callbacks, chosen by index.
 */
class CameraCallbackHandler(
    @JvmField val service: CameraCaptureServiceImpl,
    @JvmField val ref: Ref.ObjectRef<*>,
    @JvmField val index: Int
) : Function1<Any?, Any?> {

    /**
     * A value of the wrong type for the index fails the cast.
     */
    override fun invoke(value: Any?): Any? {
        return when (index) {
            0 -> CameraCaptureServiceImpl.releaseAfterStop(service, ref, value as Unit)
            else -> CameraCaptureServiceImpl.releaseAsyncStepSevenFuture(service, ref, value as Throwable)
        }
    }

}
