/*
 * Wraps an optional keying-result listener so that every callback is logged under one tag.
 * onStartRequest only logs and is not forwarded. onResult logs its arguments, then forwards them
 * to the wrapped listener, if one is set. Any throwable raised there is logged with its stack
 * trace instead of reaching the caller.
 */
package unnamed

import android.util.Log
import tv.athena.live.videoeffect.api.greenmatting.IKeyingResultListener

private const val TAG = "GreenMattingKeyingApiImpl"

class LoggingKeyingResultListener(val listener: IKeyingResultListener?) : IKeyingResultListener {
    override fun onStartRequest() {
        Logs.Shared.info(TAG, "startAutoKeyingRequest onStartRequest onStartRequest callback $listener")
    }

    override fun onResult(
            errCode: Int,
            width: Int,
            height: Int,
            fps: Int,
            matchingRatio: Float,
            pointRaw: IntArray?
    ) {
        // pointRaw is printed with contentToString so the array contents appear, and a null array
        // prints as null.
        Logs.Shared.info(TAG, "startAutoKeyingRequest callback $listener onResult $errCode $width $height $fps $matchingRatio posParams:${pointRaw?.contentToString()}")
        try {
            listener?.onResult(
                    errCode, width, height, fps, matchingRatio, pointRaw
            )
        } catch (t: Throwable) {
            Logs.Shared.error(
                    TAG,
                    "startAutoKeyingRequest onResult error: ${Log.getStackTraceString(t)}"
            )
        }
    }
}
