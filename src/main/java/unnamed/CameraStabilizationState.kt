/*
 * Holds the stabilization mode a caller asked for next to the video stabilization mode and OIS
 * flag actually in effect, where null means not yet known. Equality, hashing and text form cover
 * all three values, so two states match only when the request and both actual values agree.
 */
package unnamed

import com.yy.yycampro.camera.api.CameraStabilizationMode
import com.yy.yycampro.camera.api.CameraVideoStabilizationMode

class CameraStabilizationState(
    val requestedMode: CameraStabilizationMode = CameraStabilizationMode.DEVICE_DEFAULT,
    val actualVideoMode: CameraVideoStabilizationMode? = null,
    val actualOisEnabled: Boolean? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CameraStabilizationState) return false
        if (requestedMode != other.requestedMode) return false
        if (actualVideoMode != other.actualVideoMode) return false
        if (actualOisEnabled != other.actualOisEnabled) return false
        return true
    }

    override fun hashCode(): Int {
        var result = requestedMode.hashCode()
        // A null actual value hashes as 0, which matches equals treating two nulls as equal.
        result = 31 * result + (actualVideoMode?.hashCode() ?: 0)
        result = 31 * result + (actualOisEnabled?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CameraStabilizationState(requestedMode=$requestedMode, actualVideoMode=$actualVideoMode, actualOisEnabled=$actualOisEnabled)"
    }
}
