/*
 * Holds whether the camera is front-facing and its capture orientation. Equality compares only
 * these two, while toString and hashCode also fold in two fixed flags, true then false.
 */
package unnamed

import com.yy.yycampro.camera.api.CameraCaptureOrientation

class CameraFacts(
    @JvmField val isFrontCamera: Boolean,
    @JvmField val captureOrientation: CameraCaptureOrientation
) {

    override fun equals(other: Any?): Boolean {
        if (this !== other) {
            if (other is CameraFacts && this.isFrontCamera == other.isFrontCamera && this.captureOrientation == other.captureOrientation) {
                return true
            }
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        val i = isFrontCamera.hashCode() * 31
        // The orientation hash is added to isFrontCamera's hash times 31, then HashCodes.hashStep
        // mixes in the constant true before false's hash is added. Because those flags never vary,
        // equal objects still hash alike.
        val combined = HashCodes.hashStep((this.captureOrientation.hashCode() + i) * 31, 31, true)
        return false.hashCode() + combined
    }

    override fun toString(): String {
        return "CameraBeautyCameraFacts(isFrontCamera=" + this.isFrontCamera + ", captureOrientation=" + this.captureOrientation + ", previewMirrored=true, processedOutputMirrored=false)"
    }
}
