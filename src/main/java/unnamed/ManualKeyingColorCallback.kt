/*
 * Bridges a keying colour-sampling listener into a suspended coroutine. The sampled colour becomes
 * a hex string and is resumed together with the position parameters through the owner's
 * continuation, or null is resumed on failure. Each step is logged with the instance hash, so log
 * lines of one request can be matched.
 */
package unnamed

import android.graphics.Color
import kotlin.coroutines.resume
import tv.athena.live.beauty.utils.ContinuationCallback
import tv.athena.live.videoeffect.api.greenmatting.IKeyingResultListener

class ManualKeyingColorCallback(val owner: ContinuationCallback<Pair<String, IntArray?>?>) : IKeyingResultListener {
    override fun onStartRequest() {
        BeautyLog.logInfo("GreenMattingRepository", "startManualGetBgColor onStartRequest:${hashCode()}")
    }

    override fun onResult(r: Int, g: Int, b: Int, a: Int, similarityThreshold: Float, posParams: IntArray?) {
        try {
            // Color.argb packs the channels into one int. For a = 255 and r, g, b = 18, 52, 86,
            // the hex text is "ff123456", and dropping its first two characters gives "#123456".
            val color = Integer.toHexString(Color.argb(a, r, g, b))
            val hexColor = "#${color.substring(2)}"
            // A null continuation means nothing is resumed, and only the log is written.
            owner.continuation?.run {
                resume(Pair(hexColor, posParams))
            }
            BeautyLog.logInfo(
                "GreenMattingRepository",
                "startManualGetBgColor onResult:$r,$g,$b,$a,$similarityThreshold hexColor:$hexColor posParams:${posParams?.contentToString()}"
            )
        } catch (e: Exception) {
            // Any exception while building the colour or resuming ends here and resumes the
            // waiting caller with null.
            owner.continuation?.run {
                resume(null)
            }
            BeautyLog.logError(
                "GreenMattingRepository",
                "startManualGetBgColor onResult:$r,$g,$b,$a,$similarityThreshold exception:${e.localizedMessage} posParams:${posParams?.contentToString()}"
            )
        }
    }

    override fun toString(): String {
        return "startManualGetBgColor:${hashCode()}"
    }
}
