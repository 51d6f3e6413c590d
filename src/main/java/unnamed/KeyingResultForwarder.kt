/*
 * Wraps an IKeyingResultListener for a manual keying request. It logs the start callback with
 * posParams, logs every result with its params, and forwards results to the delegate when one is
 * given. The start callback is only logged, not forwarded.
 */
package unnamed

import android.util.Log
import tv.athena.live.videoeffect.api.greenmatting.IKeyingResultListener

class KeyingResultForwarder(
    private val posParams: IntArray,
    private val delegate: IKeyingResultListener?
) :
    IKeyingResultListener {
    override fun onStartRequest() {
        LogUtil.info(
            "GreenMattingKeyingApiImpl",
            "startManualKeyingRequest onStartRequest callback $delegate posParams:\$${posParams.contentToString()}"
        )
    }

    override fun onResult(
        result: Int,
        width: Int,
        height: Int,
        alphaType: Int,
        alphaScale: Float,
        params: IntArray?
    ) {
        LogUtil.info(
            "GreenMattingKeyingApiImpl",
            "startManualKeyingRequest callback $delegate onResult $result $width $height $alphaType $alphaScale posParams:${params?.contentToString()}"
        )
        if (delegate != null) {
            // Any Throwable from the delegate is logged with its stack trace and swallowed, so it
            // never propagates back to the caller of onResult.
            try {
                delegate.onResult(result, width, height, alphaType, alphaScale, params)
            } catch (e: Throwable) {
                LogUtil.error(
                    "GreenMattingKeyingApiImpl",
                    "startManualKeyingRequest onResult error: ${Log.getStackTraceString(e)}"
                )
            }
        }
    }
}
