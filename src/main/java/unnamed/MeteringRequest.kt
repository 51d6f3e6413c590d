/*
 * A capture-request edit for the face auto-focus region: applied to the repeating request's
 * builder (the same (CaptureRequest.Builder) -> Unit shape as the other afRequestRunner edits), it
 * sets the AF regions to the single face metering rectangle. The AE region follows separately
 * through the controller's aeCallback once the runner reports success. kind is the decompiled
 * dispatcher kind (always 4, the AF-region edit) and is kept only for the call shape.
 */
package unnamed

import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.params.MeteringRectangle

class MeteringRequest(
    val rect: MeteringRectangle,
    val kind: Int,
) : (CaptureRequest.Builder) -> Unit {
    override fun invoke(builder: CaptureRequest.Builder) {
        builder.set(CaptureRequest.CONTROL_AF_REGIONS, arrayOf(rect))
    }
}
