/*
 * Bridges the automatic keying colour pick into a suspended coroutine: the sampled colour is
 * resumed as a "#rrggbb" string, or null when building it or resuming fails. Like
 * ManualKeyingColorCallback (the manual pick), each step is logged with the instance hash.
 */
package unnamed

import android.graphics.Color
import kotlin.coroutines.resume
import tv.athena.live.beauty.utils.ContinuationCallback
import tv.athena.live.videoeffect.api.greenmatting.IKeyingResultListener

class GreenMattingCallback(val owner: ContinuationCallback<Any?>) : IKeyingResultListener {
    override fun onStartRequest() {
        BeautyLog.logInfo("GreenMattingRepository", "startAutoGetBgColor onStartRequest:${hashCode()}")
    }

    override fun onResult(r: Int, g: Int, b: Int, a: Int, similarityThreshold: Float, posParams: IntArray?) {
        try {
            // "ff123456" for a = 255 and r, g, b = 18, 52, 86; the alpha digits are dropped.
            val hexColor = "#${Integer.toHexString(Color.argb(a, r, g, b)).substring(2)}"
            owner.continuation?.run {
                resume(hexColor)
            }
            BeautyLog.logInfo("GreenMattingRepository", "startAutoGetBgColor onResult:$r,$g,$b,$a,$similarityThreshold hexColor:$hexColor")
        } catch (e: Exception) {
            owner.continuation?.run {
                resume(null)
            }
            BeautyLog.logError("GreenMattingRepository", "startAutoGetBgColor onResult:$r,$g,$b,$a,$similarityThreshold exception:${e.localizedMessage}")
        }
    }

    override fun toString(): String {
        return "startAutoGetBgColor:${hashCode()}"
    }
}
