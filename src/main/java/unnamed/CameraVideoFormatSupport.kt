/*
 * Value pair of a support status and a matching frame format, which may be null.
 */
package unnamed

import com.yy.yycampro.camera.api.CameraVideoFormatSupportStatus

public data class CameraVideoFormatSupport(
    public val status: CameraVideoFormatSupportStatus,
    public val matchedFormat: FrameData?,
)

/** The video sessions name the same answer VideoFormatSupport. */
typealias VideoFormatSupport = CameraVideoFormatSupport
