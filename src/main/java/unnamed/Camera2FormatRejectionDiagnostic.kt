/*
 * Turns the inputs gathered for a rejected Camera2 video format request into a single log line.
 * describe picks one rejection reason by checking, in a fixed order, whether the characteristics
 * and the stream map were available, what the support status says, and whether any physical size
 * matched. Only when all of those pass does it test the requested frame rate against the AE ranges
 * and against each size's max fps. The reason and every raw input are then written as
 * space-separated key=value pairs.
 */
package unnamed

import com.yy.yycampro.camera.api.CameraVideoFormatSupportStatus

import kotlin.ranges.IntRange

internal data class Camera2FormatRejectionDiagnostic(
    val cameraId: String?,
    val requestedWidth: Int,
    val requestedHeight: Int,
    val requestedFps: Int,
    val supportStatus: CameraVideoFormatSupportStatus,
    val characteristicsAvailable: Boolean,
    val streamMapAvailable: Boolean,
    val matchingPhysicalSizes: List<PhysicalSize>,
    val aeFpsRanges: List<IntRange>,
    val inputType: String,
) {
    fun describe(): String {
        // The first true branch wins, so missing characteristics hide every later cause, even a
        // SUPPORTED status.
        val rejection = when {
            !characteristicsAvailable -> "CHARACTERISTICS_UNAVAILABLE"
            !streamMapAvailable -> "STREAM_CONFIGURATION_MAP_UNAVAILABLE"
            supportStatus == CameraVideoFormatSupportStatus.INVALID_ARGUMENT ->
                "INVALID_REQUEST"

            supportStatus == CameraVideoFormatSupportStatus.REQUIRES_CONSTRAINED_HIGH_SPEED ->
                "CONSTRAINED_HIGH_SPEED_REQUIRED"

            supportStatus == CameraVideoFormatSupportStatus.SUPPORTED ->
                "REGULAR_FORMAT_SUPPORTED"

            matchingPhysicalSizes.isEmpty() -> "SIZE_NOT_ADVERTISED_FOR_INPUT"
            else -> buildList {
                if (aeFpsRanges.isEmpty()) {
                    add("AE_FPS_RANGES_UNAVAILABLE")
                } else if (aeFpsRanges.none { requestedFps in it }) {
                    add("FPS_OUTSIDE_AE_RANGES")
                }
                if (matchingPhysicalSizes.none { requestedFps <= it.maxFps }) {
                    add("FPS_EXCEEDS_SIZE_LIMIT")
                }
            }.ifEmpty { listOf("NO_MATCHING_REGULAR_FORMAT") }
                .joinToString("|")
        }
        return buildString {
            append("cameraId=").append(cameraId ?: "unknown")
            append(" inputType=").append(inputType)
            append(" requested=").append(requestedWidth)
                .append('x').append(requestedHeight)
                .append('@').append(requestedFps)
            append(" supportStatus=").append(supportStatus)
            append(" reason=").append(rejection)
            append(" characteristicsAvailable=").append(characteristicsAvailable)
            append(" streamMapAvailable=").append(streamMapAvailable)
            append(" matchingPhysicalSizes=")
                .append(matchingPhysicalSizes.joinToString(prefix = "[", postfix = "]") {
                    "${it.width}x${it.height}@${it.maxFps}"
                })
            append(" aeFpsRanges=")
                .append(aeFpsRanges.joinToString(prefix = "[", postfix = "]") { "[${it.first}, ${it.last}]" })
        }
    }
}
