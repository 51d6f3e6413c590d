/*
 * Implements a one-argument function whose behaviour is chosen by caseId, and every branch reads
 * or writes the same holder reference. Failure branches turn a CaptureFailure or an integer code
 * into a CameraIntegrationError and pass it to a capture callback stored in the holder. Other
 * branches store a CaptureResult, hand the holder to CameraCaptureServiceImpl, fail a held future,
 * return the held handle, or rethrow a held Throwable. Each instance expects a holder element and
 * an argument whose types match its case.
 */
package unnamed

import com.yy.yycampro.camera.impl.CameraCaptureServiceImpl
import com.yy.yycampro.camera.integration.CameraIntegrationError
import com.yy.yycampro.home.impl.camera.CameraCaptureCallBack
import com.yy.yycampro.home.impl.camera.RootCaptureCallback
import kotlin.jvm.internal.Ref
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionException
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureResult

/**
 * 按 [caseId] 分派的回调，[holder] 保存各分支读写的对象
 */
class CameraResultCallback(
    val caseId: Int,
    val holder: Ref.ObjectRef<Any?>,
) : (Any?) -> Any? {

    /**
     * The argument type is fixed by the case: CaptureFailure for 0 and 2, Int for 1 and 3,
     * CaptureResult for 4, Throwable for 8, and Unit for the rest. A mismatch throws
     * ClassCastException. Branches without their own return yield Unit.
     */
    override fun invoke(p1: Any?): Any? {
        val b = holder
        when (caseId) {
            // Cases 0 and 1 use a nullable cast, so an empty holder silently drops the failure.
            0 -> {
                val result = p1 as CaptureFailure
                (b.element as CameraCaptureCallBack?)?.onFailure(IntegrationErrors.toIntegrationError(result))
            }

            1 -> {
                // An integer code such as 7 becomes a THUNDER_ERROR with the message "Thunder
                // code=7" and no cause.
                val resultCode = p1 as Int
                (b.element as CameraCaptureCallBack?)?.onFailure(
                    CameraIntegrationError(
                        CameraIntegrationError.Code.THUNDER_ERROR,
                        "Thunder code=$resultCode",
                        null,
                    )
                )
            }

            // Cases 2 and 3 require the holder to be set, and an empty holder throws
            // UninitializedPropertyAccessException before any failure is delivered.
            2 -> {
                val result = p1 as CaptureFailure
                // holder 对应未初始化的 lateinit 变量 root
                val callBack = (b.element
                    ?: throw UninitializedPropertyAccessException("lateinit property root has not been initialized"))
                        as RootCaptureCallback
                callBack.onFailure(IntegrationErrors.toIntegrationError(result))
            }

            3 -> {
                val resultCode = p1 as Int
                val callBack = (b.element
                    ?: throw UninitializedPropertyAccessException("lateinit property root has not been initialized"))
                        as RootCaptureCallback
                callBack.onFailure(
                    CameraIntegrationError(
                        CameraIntegrationError.Code.THUNDER_ERROR,
                        "Thunder code=$resultCode",
                        null,
                    )
                )
            }

            // Overwrites the holder with the result and returns Unit, not the result.
            4 -> {
                b.element = p1 as CaptureResult
            }

            5 -> {
                return CameraCaptureServiceImpl.onHolderReady(b, p1 as Unit)
            }

            6 -> {
                return CameraCaptureServiceImpl.onHolderTimeout(b, p1 as Unit)
            }

            7 -> {
                return CameraCaptureServiceImpl.onHolderRelease(b, p1 as Unit)
            }

            8 -> {
                val error = p1 as Throwable
                (b.element as CompletableFuture<*>).completeExceptionally(error)
            }

            // Returns whatever ResultHandle is held, which may be null.
            9 -> {
                p1 as Unit
                return b.element as ResultHandle?
            }

            else -> {
                // Any other caseId rethrows a held Throwable wrapped in CompletionException, or
                // returns Unit when nothing is held.
                p1 as Unit
                val tr = b.element as Throwable?
                if (tr != null) {
                    throw CompletionException(tr)
                }
            }
        }
        return Unit
    }
}
