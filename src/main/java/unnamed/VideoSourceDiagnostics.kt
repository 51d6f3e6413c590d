package unnamed

import com.yy.yycampro.video.api.VideoInputMode
import com.yy.yycampro.video.api.VideoTimeDomain

/**
 * Public diagnostics envelope.
 */
public data class VideoSourceDiagnostics(
    val sourceId: String,
    val width: Int? = null,
    val height: Int? = null,
    val fps: Int? = null,
    val inputMode: VideoInputMode? = null,
    val timeDomain: VideoTimeDomain? = null,
    val textureTarget: Int? = null,
    val backendDescription: String? = null,
    val framesReceived: Long? = null,
    val framesSubmitted: Long? = null,
    val framesDropped: Long? = null,
    val malformedFrames: Long? = null,
    val poolExhaustedFrames: Long? = null,
    val inFlightLeases: Int? = null,
    val poolAllocated: Int? = null,
    val poolCapacity: Int? = null,
    val poolBytes: Long? = null,
    val queueDepth: Int? = null,
    val queueCapacity: Int? = null,
    val audioPacketsDecoded: Long? = null,
    val audioPacketsSubmitted: Long? = null,
    val loopCount: Long? = null,
    val timings: Map<String, Any?> = emptyMap(),
    val lastError: String? = null
)
